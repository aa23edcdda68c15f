/*
 * Shared helpers for the tests: stepping the main looper, starting the panel server, building
 * stored configs and subscriptions, finding an activity's binding, launching MainActivity and
 * getting a refused address. Tests first write state through MmkvManager and then build
 * activities, which read that state as they start.
 */
package com.pridetro.iewlnggriw

import android.os.Looper
import com.google.gson.Gson
import com.pridetro.iewlnggriw.dto.response.RemoteConfigInfo
import com.pridetro.iewlnggriw.dto.response.SubInfoResponse
import org.robolectric.Shadows.shadowOf
import panel.PanelServer
import java.io.File
import java.time.Duration

val gson = Gson()

/** Runs the main looper until the condition holds (network callbacks arrive from other threads) */
fun idleUntil(condition: () -> Boolean) {
    // 400 rounds with 10 ms sleeps give a ceiling of about 4 s before AssertionError.
    for (i in 0 until 400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met")
}

/**
 * Advances the looper's clock by millis and runs every task due in that time; 0 runs only tasks
 * already due.
 */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * The path is relative to the working directory the tests run in.
 */
fun panel() = PanelServer(File("stubs/panel/panel.json"))

/** The stored config: the setting that points the API at 127.0.0.1 */
fun config(vararg fields: Pair<String, String>): RemoteConfigInfo =
    gson.fromJson(gson.toJson(mapOf(*fields)), RemoteConfigInfo::class.java)

fun PanelServer.apiConfig(vararg fields: Pair<String, String>): RemoteConfigInfo =
    config("base_ip" to baseUrl.removePrefix("https://"), "base_url" to baseUrl, *fields)

fun subInfo(expiredAt: Long = 1924905600, used: Long = 1L shl 30, total: Long = 100L shl 30, url: String = "") =
    SubInfoResponse(1, "t", expiredAt, used, 0, total, "a@b.c", "u", 1, url)

/** The binding of the activity's content view, as its screen inflated it */
fun <T> android.app.Activity.binding(bind: (android.view.View) -> T): T =
    bind(findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))

const val NEWER_APK_1 = "http://127.0.0.1/1.apk"
const val NEWER_APK_2 = "http://127.0.0.1/2.apk"

/**
 * MainActivity as the app opens it, the API pointed at baseUrl. The stored config offers a newer
 * version, so the update check fires and no remote config is fetched from the fixed addresses.
 */
fun launchMain(baseUrl: String, vararg fields: Pair<String, String>): com.pridetro.iewlnggriw.ui.home.MainActivity {
    // Stored before the activity is built, since the activity reads it while starting. Caller
    // fields override the defaults.
    com.pridetro.iewlnggriw.utils.MmkvManager.encodeConfigInfo(config(
        "base_ip" to baseUrl.removePrefix("https://"), "base_url" to baseUrl, "is_update" to "1",
        "version" to "9.9.9", "apk_url_1" to NEWER_APK_1, "apk_url_2" to NEWER_APK_2, *fields
    ))
    return org.robolectric.Robolectric.buildActivity(com.pridetro.iewlnggriw.ui.home.MainActivity::class.java).setup().get()
}

/**
 * Gets a free port and closes it, so requests to the URL are refused.
 */
fun closedUrl() = "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort }
