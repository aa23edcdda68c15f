/*
 * Both directions use one Intent layout: an int code under key and a Serializable payload under
 * content. The action decides which side receives it.
 */
package com.pridetro.iewlnggriw.utils

import android.content.Context
import android.content.Intent
import java.io.Serializable

/// Messages between the screens and the VPN service, as broadcasts within the app
object MessageUtil {
    const val ACTION_SERVICE = "com.pridetro.iewlnggriw.action.service"
    const val ACTION_ACTIVITY = "com.pridetro.iewlnggriw.action.activity"

    fun sendMsg2Service(context: Context, what: Int, content: Serializable) {
        sendMsg(context, ACTION_SERVICE, what, content)
    }

    fun sendMsg2UI(context: Context, what: Int, content: Serializable) {
        sendMsg(context, ACTION_ACTIVITY, what, content)
    }

    private fun sendMsg(context: Context, action: String, what: Int, content: Serializable) {
        // setPackage keeps the broadcast inside this app, to match receivers registered as not
        // exported.
        context.sendBroadcast(
            Intent(action).setPackage(context.packageName).putExtra("key", what).putExtra("content", content)
        )
    }
}
