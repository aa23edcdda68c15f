// Stand-in for Firebase Analytics (not served): keeps the events logged, in order, for reading back.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics private constructor() {
    /** Each event's name and params */
    val events: MutableList<Pair<String, Bundle?>> = java.util.Collections.synchronizedList(mutableListOf())

    /**
     * Only records the event; the real logEvent sends it to Google Analytics.
     */
    fun logEvent(name: String, params: Bundle?) {
        events.add(Pair(name, params))
    }

    companion object {
        @JvmStatic
        val instance = FirebaseAnalytics()
    }
}
