/*
 * Runs LoginActivity against a local HTTPS PanelServer loaded from stubs/panel/panel.json, with
 * the stored config pointing the API at it. logIn builds a fresh screen, fills in the form, checks
 * that the progress dialog shows, then polls until an activity starts or a toast appears, and
 * checks that the dialog is gone. The tests cover several outcomes: a stored token and
 * subscription with the Firebase event order, the error toasts, a fallback from a failing base_ip
 * to base_url, the forgot and register links, and the password eye toggle.
 */
package com.pridetro.iewlnggriw

import android.content.Intent
import android.net.Uri
import com.google.firebase.analytics.FirebaseAnalytics
import com.pridetro.iewlnggriw.databinding.ActivityLoginBinding
import com.pridetro.iewlnggriw.ui.home.MainActivity
import com.pridetro.iewlnggriw.ui.login.LoginActivity
import com.pridetro.iewlnggriw.utils.MmkvManager
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.ServerSocket
import javax.net.ssl.SSLContext

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private val panel = panel()
    /**
     * Takes a free port and closes it at once, so connections to it are refused.
     */
    private val closedPort = ServerSocket(0).use { it.localPort }

    /**
     * Each test instance starts its own panel, so it is stopped after every test.
     */
    @After
    fun stop() = panel.stop()

    private fun binding(): ActivityLoginBinding {
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get().binding(ActivityLoginBinding::bind)
    }

    private fun logIn(email: String, password: String) {
        val binding = binding()
        binding.tietEmail.setText(email)
        binding.tietPassword.setText(password)
        binding.btnLogin.performClick()
        // The progress dialog is showing while the request is in flight.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Results arrive from network threads, so the main looper is polled until one outcome
        // shows.
        idleUntil { app.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun rightPasswordStoresAuthAndSubscriptionAndOpensMain() {
        // only login1 and getSubInfo1 reach the panel, over TLS: base_url is closed
        MmkvManager.encodeConfigInfo(panel.apiConfig("base_url" to closedUrl()))
        // The analytics instance is shared by all tests, so earlier events are cleared first.
        FirebaseAnalytics.instance.events.clear()
        logIn("demo@panel.test", "demo1234")
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component?.className)
        assertEquals("Bearer auth-demo", MmkvManager.decodeAuthData())
        assertTrue(MmkvManager.decodeSubInfo()!!.subscribe_url.startsWith(panel.baseUrl))
        val events = FirebaseAnalytics.instance.events.map { it.first }
        // Events are kept in logging order, so this checks the sequence as well as the names.
        assertEquals(listOf("login", "login_success", "get_sub_info_event", "get_sub_info_success"), events)
        val logged = ShadowLog.getLogsForTag("RetrofitLog").joinToString { it.msg }
        // The HTTP log names the login path but contains neither the password nor the returned
        // token.
        assertTrue(logged.contains("/api/v1/passport/auth/login") && !logged.contains("demo1234") && !logged.contains("auth-demo"))
    }

    @Test
    fun wrongPasswordShowsToastAndStays() {
        MmkvManager.encodeConfigInfo(panel.apiConfig())
        logIn("demo@panel.test", "nope")
        assertEquals("账号或者密码错误，请重新输入", ShadowToast.getTextOfLatestToast())
        assertNull(app.nextStartedActivity)
        assertEquals("", MmkvManager.decodeAuthData())
    }

    @Test
    fun otherStatusFromLogin1FallsBackToLogin2() {
        val failing = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A second TLS server answers every request with 503 and no body, so the login to base_ip
        // fails with a status that is not an error about the account.
        failing.httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
        failing.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        failing.start()
        // base_ip points at the failing server and base_url at the panel, so reaching Main shows
        // the second login went through base_url.
        MmkvManager.encodeConfigInfo(config("base_ip" to "127.0.0.1:${failing.address.port}", "base_url" to panel.baseUrl))
        logIn("demo@panel.test", "demo1234")
        // Stopped only after logIn has waited for the outcome, when both requests are done.
        failing.stop(0)
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component?.className)
    }

    @Test
    fun unreachablePanelShowsNetworkToast() {
        // Both addresses are the refused port, so every attempt fails at connection time.
        MmkvManager.encodeConfigInfo(config("base_ip" to "127.0.0.1:$closedPort", "base_url" to "http://127.0.0.1:$closedPort"))
        logIn("demo@panel.test", "demo1234")
        assertEquals("请检查网络是否异常,请联系客服", ShadowToast.getTextOfLatestToast())
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun forgotAndRegisterOpenStoredOrDefaultUrls() {
        // Builds a new screen for each click and returns the data of the VIEW intent it started.
        fun opened(click: (ActivityLoginBinding) -> Unit): Uri? {
            click(binding())
            return app.nextStartedActivity.takeIf { it.action == Intent.ACTION_VIEW }?.data
        }
        // With no stored config, both links use the built-in panel addresses.
        assertEquals("https://panel.example/#/forgetpassword", opened { it.tvForgetPassword.performClick() }.toString())
        assertEquals("https://panel.example/#/register", opened { it.tvNewRegister.performClick() }.toString())
        // Stored rest_passwore_url and register_url replace those defaults.
        MmkvManager.encodeConfigInfo(config("rest_passwore_url" to "http://127.0.0.1/reset", "register_url" to "http://127.0.0.1/new"))
        assertEquals("http://127.0.0.1/reset", opened { it.tvForgetPassword.performClick() }.toString())
        assertEquals("http://127.0.0.1/new", opened { it.tvNewRegister.performClick() }.toString())
    }

    @Test
    fun eyeTogglesPasswordVisibilityAndIcon() {
        val binding = binding()
        // 0x81 is InputType TEXT plus PASSWORD (hidden); 0x91 is TEXT plus VISIBLE_PASSWORD.
        assertEquals(0x81, binding.tietPassword.inputType)
        binding.ivPasswdVisibility.performClick()
        assertEquals(0x91, binding.tietPassword.inputType)
        // The visible state shows eye_fill, and the hidden state shows eye_close.
        assertEquals(R.mipmap.eye_fill, shadowOf(binding.ivPasswdVisibility.drawable).createdFromResId)
        binding.ivPasswdVisibility.performClick()
        assertEquals(0x81, binding.tietPassword.inputType)
        assertEquals(R.mipmap.eye_close, shadowOf(binding.ivPasswdVisibility.drawable).createdFromResId)
    }
}
