/*
 * Links the main screen to a background service through broadcasts and exposes the service's
 * connection state as LiveData. startListenBroadcast registers a receiver for the app's activity
 * action and then sends message 1 to the service. The receiver maps each reply's "key" code onto
 * isRunning and vpnState, and code 61 also carries a number/text pair for updateTestResultAction.
 * The activity reference must be set before starting, and onCleared unregisters the same receiver.
 * Two helpers check network reachability: one through a local HTTP proxy port, and one by a direct
 * request on a background coroutine.
 */
package com.pridetro.iewlnggriw.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.pridetro.iewlnggriw.R
import com.pridetro.iewlnggriw.baselib.mvvm.BaseViewModel
import com.pridetro.iewlnggriw.extension.getResponseLength
import com.pridetro.iewlnggriw.extension.gvApplication
import com.pridetro.iewlnggriw.ui.home.MainActivity
import com.pridetro.iewlnggriw.utils.AnalyticsEvent
import com.pridetro.iewlnggriw.utils.MessageUtil

import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivityVM(application: Application) : BaseViewModel(application) {
    /**
     * Must be assigned before startListenBroadcast or onCleared runs, because both use it for the
     * receiver; reading it while unset throws UninitializedPropertyAccessException.
     */
    lateinit var activity: MainActivity

    val isRunning by lazy { MutableLiveData<Boolean>() }
    val vpnState by lazy { MutableLiveData<VPNStatus>() }
    val updateTestResultAction by lazy { MutableLiveData<Pair<Long, String>>() }

    fun startListenBroadcast() {
        // Starts observers from "not running" until the service's first reply arrives.
        isRunning.value = false
        // The three-argument overload is only called from API 26 upward; RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(
                mMsgReceiver,
                IntentFilter("com.pridetro.iewlnggriw.action.activity"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            activity.registerReceiver(
                mMsgReceiver,
                IntentFilter("com.pridetro.iewlnggriw.action.activity")
            )
        }

        // Sent only after registration, so the service's answer cannot arrive before the receiver
        // is listening.
        MessageUtil.sendMsg2Service(gvApplication, 1, "")
    }

    private val mMsgReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            // "key" holds the message code sent by the service
            when (intent?.getIntExtra("key", 0)) {
                // Codes 11 and 31 mark the service as running (connecting, then connected); 12,
                // 32, 1002 and 41 all map to not running with DISCONNECT.
                11 -> {
                    isRunning.value = true
                    vpnState.value = VPNStatus.CONNECTING
                }
                12 -> {
                    isRunning.value = false
                    vpnState.value = VPNStatus.DISCONNECT
                }
                31 -> {
                    isRunning.value = true
                    vpnState.value = VPNStatus.CONNECTED
                }
                32 -> {
                    isRunning.value = false
                    vpnState.value = VPNStatus.DISCONNECT
                }
                1002 -> {
                    isRunning.value = false
                    vpnState.value = VPNStatus.DISCONNECT
                }
                41 -> {
                    isRunning.value = false
                    vpnState.value = VPNStatus.DISCONNECT
                }
                61 -> {
                    // This cast is unchecked, so a payload of any other type throws
                    // ClassCastException inside onReceive.
                    val content = intent.getSerializableExtra("content") as Pair<Long, String>
                    // Results are published only while connected, so a reply that arrives after a
                    // disconnect does not update the screen.
                    if (vpnState.value == VPNStatus.CONNECTED) {
                        updateTestResultAction.postValue(content)
                    }

                    // A positive first value counts as success; zero or a negative value, such as
                    // -1 with error text in second, is logged as a failure with that text.
                    if (content.first > 0) {
                        AnalyticsEvent.logEvent("connect_success")
                    } else {
                        AnalyticsEvent.errorEvent("connect_failed", content.second)
                    }
                }
            }
        }
    }

    override fun onCleared() {
        // Throws IllegalArgumentException if startListenBroadcast never registered the receiver.
        activity.unregisterReceiver(mMsgReceiver)
        Log.i("com.pridetro.iewlnggriw", "Main ViewModel is cleared")
        super.onCleared()
    }

    fun testCurrentServerRealPing() {
        AnalyticsEvent.logEvent("real_test")
        // Only requests the test; the result comes back later through the receiver as code 61.
        MessageUtil.sendMsg2Service(gvApplication, 6, "")
    }
    
    /**
     * Always returns text from resources, on success and on every caught failure, rather than
     * throwing.
     */
    fun testConnection(context: Context, port: Int): String {
        var result: String
        
        var connection: HttpURLConnection? = null
        try {
            val uri = URL("https", "www.google.com", "/generate_204")
            // Routes the request through an HTTP proxy on the loopback address at the given port,
            // so the check covers whatever is listening there.
            connection = uri.openConnection(
                Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port))
            ) as HttpURLConnection
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            connection.setRequestProperty("Connection", "close")
            // Redirects are not followed, so a 3xx reply is treated as a failure.
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            // Measures the time, in milliseconds, up to receiving the status line; for example, a
            // start of 1000 and an end of 1150 gives 150.
            val start = SystemClock.elapsedRealtime()
            val code = connection.responseCode
            val elapsed = SystemClock.elapsedRealtime() - start
            // && binds tighter than ||, so this accepts 204, or 200 with an empty body; a 200 with
            // 512 bytes goes to the throw and comes back as an error string.
            if (code == 204 || code == 200 && connection.getResponseLength() == 0L) {
                result = context.getString(R.string.connection_test_available, elapsed)
            } else {
                // Throwing here lets the IOException handler format this status-code message the
                // same way as a network error.
                throw IOException(context.getString(R.string.connection_test_error_status_code, code))
            }
        } catch (e: IOException) {
            Log.d("com.pridetro.iewlnggriw", "testConnection IOException: ${Log.getStackTraceString(e)}")
            result = context.getString(R.string.connection_test_error, e.message)
        } catch (e: Exception) {
            Log.d("com.pridetro.iewlnggriw", "testConnection Exception: ${Log.getStackTraceString(e)}")
            result = context.getString(R.string.connection_test_error, e.message)
        } finally {
            // Runs on every path, including when the connection is still null because
            // openConnection failed.
            connection?.disconnect()
        }
        return result
    }
    
    enum class VPNStatus {
        DISCONNECT,
        CONNECTING,
        CONNECTED,
        CONNECT_FAILED
    }

    fun testYoutube(completion: (Boolean) -> Unit){
        GlobalScope.launch(Dispatchers.IO) {
            delay(500)
            val url = URL("https://facebook.com")
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                connection.connectTimeout = 10 * 1000
                connection.connect()
                val responseCode = connection.responseCode
                val success = responseCode == HttpURLConnection.HTTP_OK
                GlobalScope.launch(Dispatchers.Main) {
                    completion(success)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    completion(false)
                }
            } finally {
                // Runs once the callback has been scheduled, which may be before the callback
                // itself runs.
                connection.disconnect()
            }
        }
    }
}
