/*
 * Robolectric tests of connecting and routing. Each test stores a trojan server on a loopback port
 * and drives the home screen and the VPN service as Android would. The tests then read the delay
 * text, the failure text, the shown proxy mode and the test service's replies. One socket accepts
 * connections; the other port has nothing listening.
 */
package com.pridetro.iewlnggriw

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pridetro.iewlnggriw.databinding.ActivityMainBinding
import com.pridetro.iewlnggriw.dto.ServerConfig
import com.pridetro.iewlnggriw.manager.ConfigManager
import com.pridetro.iewlnggriw.service.V2RayServiceManager
import com.pridetro.iewlnggriw.service.V2RayTestService
import com.pridetro.iewlnggriw.service.V2RayVpnService
import com.pridetro.iewlnggriw.utils.MessageUtil
import com.pridetro.iewlnggriw.utils.MmkvManager
import com.pridetro.iewlnggriw.viewmodel.MainActivityVM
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
import org.robolectric.shadows.ShadowVpnService
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private val context = RuntimeEnvironment.getApplication()
    private val app = shadowOf(context)
    /**
     * Port 0 lets the system pick a free port; the socket accepts, so a connection to it succeeds.
     */
    private val listening = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    /**
     * Bound and closed at once, so nothing listens on this port.
     */
    private val closedPort = ServerSocket(0).use { it.localPort }

    @After
    fun close() = listening.close()

    /**
     * TLS trojan with a fixed password; only the port changes between tests.
     */
    private fun server(port: Int) = ServerConfig("trojan", "本地", "127.0.0.1", port, "secret", security = "tls")

    /** Connects from the home screen, running the started service as Android would; gives the delay text */
    private fun connect(port: Int): String {
        MmkvManager.encodeSelectServerConfig(server(port))
        val main = launchMain(closedUrl())
        val home = main.binding(ActivityMainBinding::bind).layoutHome
        home.btnConnect.performClick()
        // the user grants the VPN consent, which the system then remembers
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        ShadowVpnService.setPrepareResult(null)
        // Takes the service intent the screen started and runs create, which attaches the service,
        // then one start command, which starts the core.
        val service = Robolectric.buildService(V2RayVpnService::class.java, app.nextStartedService).create().startCommand(0, 1)
        idleUntil { home.btnConnect.text == "已连接" }
        idleUntil { home.tvTime.text.isNotEmpty() }
        home.btnConnect.performClick()
        idleUntil { home.btnConnect.text == "连接" }
        // Destroying the service detaches it and unregisters its receiver.
        service.destroy()
        // The delay text stays on screen after disconnecting.
        return home.tvTime.text.toString()
    }

    @Test
    fun connectShowsTheDelayAndDisconnectStops() {
        // The delay arrives formatted as digits followed by ms.
        assertTrue(connect(listening.localPort).matches(Regex("\\d+ms")))
    }

    @Test
    fun unreachableServerShowsTheFailure() {
        assertEquals("连接失败，请切换线路重试", connect(closedPort))
    }

    @Test
    fun noSelectedServerStartsNothing() {
        ShadowVpnService.setPrepareResult(null)
        launchMain(closedUrl()).binding(ActivityMainBinding::bind).layoutHome.btnConnect.performClick()
        // With no server stored as selected, the click must start no service.
        assertNull(app.nextStartedService)
    }

    @Test
    fun proxyModeIsStoredShownAndUsedByTheCore() {
        val settings = launchMain(closedUrl()).binding(ActivityMainBinding::bind).layoutHome.layoutSettings
        // With no stored mode the default is bypass mainland, so the core config carries the
        // geosite:cn rule.
        assertEquals("智能代理", settings.tvProxyMode.text)
        assertTrue("geosite:cn" in V2RayServiceManager.getV2rayConfig(server(1)))
        settings.rlProxyMode.performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_global_proxy).performClick()
        // Choosing global is stored at once, so the next config has no mainland rules.
        assertEquals("全局代理", settings.tvProxyMode.text)
        assertFalse("geosite:cn" in V2RayServiceManager.getV2rayConfig(server(1)))
        settings.rlProxyMode.performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_pac_proxy).performClick()
        assertEquals("智能代理", settings.tvProxyMode.text)
        assertTrue("geosite:cn" in ConfigManager.decodeRouteMode().let { V2RayServiceManager.getV2rayConfig(server(1)) })
    }

    @Test
    fun testServiceReportsEachConfigOnce() {
        // Collects only key 71 replies, each a Pair of the config's id and its delay.
        val results = mutableListOf<Pair<String, Long>>()
        ContextCompat.registerReceiver(context, object : BroadcastReceiver() {
            @Suppress("UNCHECKED_CAST")
            override fun onReceive(ctx: Context, intent: Intent) {
                if (intent.getIntExtra("key", 0) == 71) results.add(intent.getSerializableExtra("content") as Pair<String, Long>)
            }
        }, IntentFilter(MessageUtil.ACTION_ACTIVITY), ContextCompat.RECEIVER_NOT_EXPORTED)
        val service = Robolectric.buildService(V2RayTestService::class.java).create().get()
        for ((guid, port) in listOf("open" to listening.localPort, "closed" to closedPort)) {
            val config = V2RayServiceManager.getV2rayConfig(server(port))
            // Key 7 carries a Pair of an id and a full core config to measure.
            service.onStartCommand(Intent().putExtra("key", 7).putExtra("content", Pair(guid, config)), 0, 1)
        }
        idleUntil { results.size == 2 }
        // Waits another 1.5 s so that any duplicate reply would still be counted.
        idleFor(1500)
        assertEquals(2, results.size)
        assertTrue(results.single { it.first == "open" }.second > 0)
        // The closed port must report -1, and the open one a positive delay.
        assertEquals(-1L, results.single { it.first == "closed" }.second)
    }

    @Test
    fun connectionCheckThroughAClosedPortGivesTheError() {
        val result = MainActivityVM(context).testConnection(context, closedPort)
        // The result text is passed as the message, so a failed assertion shows it.
        assertTrue(result, result.startsWith("连接失败："))
    }
}
