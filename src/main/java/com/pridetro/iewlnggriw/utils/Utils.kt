/*
 * Helpers shared across the app: a plain HTTP GET, lenient Base64 decoding used by link parsing,
 * version lookup and comparison, time formatting and the expiry check, sending the stop message to
 * the service, and the core's asset folder.
 */
package com.pridetro.iewlnggriw.utils

import android.content.Context
import android.util.Base64
import com.pridetro.iewlnggriw.BuildConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {
    data class Response(val content: String)

    /// GET with the app's own User-Agent; throws when the request fails
    fun getUrlContentWithCustomUserAgent(url: String): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        /**
         * 15-second limits for both connecting and reading.
         */
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.setRequestProperty("User-Agent", "${BuildConfig.APPLICATION_ID}/${BuildConfig.VERSION_NAME}")
        try {
            // A failed request throws from inputStream, and finally still disconnects.
            return Response(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    /// Base64 (standard or URL-safe, padding optional) to text; "" when it is not Base64
    fun decode(text: String?): String {
        // URL-safe letters become standard ones and padding is rebuilt: "abc" gets one '=', a
        // length of 2 gets two, and a single leftover character gets three, which fails and gives
        // the empty result.
        val base64 = text.orEmpty().filterNot { it.isWhitespace() }.replace('-', '+').replace('_', '/').trimEnd('=')
        return try {
            String(Base64.decode(base64 + "=".repeat((4 - base64.length % 4) % 4), Base64.DEFAULT))
        } catch (e: IllegalArgumentException) {
            ""
        }
    }

    fun getVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /// True when the dotted version is newer than the installed one
    fun compareVersion(context: Context, version: String): Boolean {
        // Parts that are not numbers count as 0.
        val installed = getVersion(context).split('.').map { it.trim().toIntOrNull() ?: 0 }
        val given = version.split('.').map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(installed.size, given.size)) {
            // Missing parts count as 0: 1.10 against an installed 1.2 gives 10-2 at the second
            // part, so it is newer; 1.2 against 1.2.0 is equal and gives false.
            val difference = given.getOrElse(i) { 0 } - installed.getOrElse(i) { 0 }
            if (difference != 0) return difference > 0
        }
        return false
    }

    fun formatDate(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))

    /// True when the expiry (in seconds) is less than 48 hours away, or past
    fun isWherter48Hours(expiredAt: Long): Boolean =
        expiredAt * 1000 - System.currentTimeMillis() < 48 * 3600 * 1000L

    /// 4: stop the core and the VPN service
    fun stopVService(context: Context) {
        MessageUtil.sendMsg2Service(context, 4, "")
    }

    /**
     * The folder is created, if missing, on every call.
     */
    fun userAssetPath(context: Context): String = File(context.filesDir, "assets").apply { mkdirs() }.absolutePath
}
