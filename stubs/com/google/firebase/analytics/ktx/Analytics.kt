// Stand-in for Firebase Analytics (not served): Firebase.analytics records each event.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/**
 * Needs no initialized FirebaseApp, unlike the real property.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
