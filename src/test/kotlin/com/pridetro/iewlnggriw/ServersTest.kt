/*
 * Covers the server path. MainActivity fetches the subscription and its servers on resume and
 * selects the first server. The subscription panel turns red near expiry or the traffic limit.
 * Other tests cover picking a server in ServerListActivity and returning it to Main, refreshing
 * the list, parsing share links with AngConfigManager.importBatchConfig, and Base64 decoding in
 * Utils.decode. serverMgr.servers is shared across tests, so it is reset before each one.
 */
package com.pridetro.iewlnggriw

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.pridetro.iewlnggriw.databinding.ActivityMainBinding
import com.pridetro.iewlnggriw.databinding.ActivityServerListBinding
import com.pridetro.iewlnggriw.ui.server.ServerListActivity
import com.pridetro.iewlnggriw.utils.AngConfigManager
import com.pridetro.iewlnggriw.utils.MmkvManager
import com.pridetro.iewlnggriw.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServersTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private val panel = panel()

    @Before
    fun noServers() {
        // Cleared so no test sees servers a previous test loaded.
        serverMgr.servers = null
    }

    @After
    fun stop() = panel.stop()

    private fun rows(list: ActivityServerListBinding): List<String> {
        val recycler: RecyclerView = list.recyclerView
        // Nothing draws frames here, so the list is measured and laid out by hand. A 2000 px
        // height lets all four rows bind, and measure(0, 0) leaves both sides unconstrained.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 480, 2000)
        return (0 until recycler.childCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.tv_country).text.toString() }
    }

    @Test
    fun resumeFetchesSubscriptionAndServersAndSelectsTheFirst() {
        // A stored token lets the resume fetch the subscription and servers.
        MmkvManager.encodeAuthData("Bearer auth-demo")
        val home = launchMain(panel.baseUrl).binding(ActivityMainBinding::bind).layoutHome.layoutSettings
        // Waits for the first server's name, which marks the end of both fetches.
        idleUntil { home.tvCountry.text == "香港 01" }
        assertEquals("demo@panel.test", MmkvManager.decodeSubInfo()!!.email)
        assertEquals(listOf("香港 01", "日本 02", "美国 03", "新加坡 04"), serverMgr.servers!!.map { it.remarks })
        assertEquals("香港 01", MmkvManager.decodeSelectServerConfig()!!.remarks)
        // stored, so the list survives a restart
        assertEquals(4, AngConfigManager.importBatchConfig(MmkvManager.decodeServerData())!!.size)
    }

    @Test
    fun subscriptionPanelShowsExpiryAndTrafficRedOnlyNearTheLimits() {
        // 72 hours ahead and 4 GiB used (shl 30) of the default 100 GiB total.
        val expiresLater = subInfo(expiredAt = System.currentTimeMillis() / 1000 + 72 * 3600, used = 4L shl 30)
        MmkvManager.encodeSubInfo(expiresLater)
        var home = launchMain(closedUrl()).binding(ActivityMainBinding::bind).layoutHome.layoutSettings
        assertEquals(Utils.formatDate(expiresLater.expired_at * 1000), home.tvExpireData.text.toString())
        // Traffic shows as used / total in GB with two decimals: 4.00 of 100.00.
        assertEquals("4.00GB / 100.00GB", home.tvFlow.text.toString())
        assertNotEquals(Color.RED, home.tvExpireData.currentTextColor)
        assertNotEquals(Color.RED, home.tvFlow.currentTextColor)

        // At 47 hours left and 91 GiB used, both turn red, so the limits lie between 47 and 72
        // hours and between 4 and 91 GB.
        MmkvManager.encodeSubInfo(subInfo(expiredAt = System.currentTimeMillis() / 1000 + 47 * 3600, used = 91L shl 30))
        home = launchMain(closedUrl()).binding(ActivityMainBinding::bind).layoutHome.layoutSettings
        assertEquals(Color.RED, home.tvExpireData.currentTextColor)
        assertEquals(Color.RED, home.tvFlow.currentTextColor)
    }

    @Test
    fun chosenServerIsStoredAndShownOnHome() {
        val main = launchMain(closedUrl())
        val home = main.binding(ActivityMainBinding::bind).layoutHome.layoutSettings
        home.rlSelectCountry.performClick()
        // Nothing was fetched from the closed address, so the tap shows a toast and opens no list.
        assertEquals("获取服务器列表失败", ShadowToast.getTextOfLatestToast())
        assertNull(app.nextStartedActivity)

        // Loads the first panel user's links directly, without a fetch.
        serverMgr.servers = AngConfigManager.importBatchConfig(panel.users[0].links.joinToString("\n"))
        home.rlSelectCountry.performClick()
        // Started for a result so Main can take the choice back.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ServerListActivity::class.java.name, request.intent.component?.className)
        val list = Robolectric.buildActivity(ServerListActivity::class.java, request.intent).setup().get()
        val binding = list.binding(ActivityServerListBinding::bind)
        assertEquals(listOf("香港 01", "日本 02", "美国 03", "新加坡 04"), rows(binding))
        // Tapping row 1 stores 日本 02, sets result 0x1001 and finishes the list.
        binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(0x1001, shadowOf(list).resultCode)
        assertTrue(list.isFinishing)
        assertEquals("日本 02", MmkvManager.decodeSelectServerConfig()!!.remarks)
        // The two activities are not linked here, so the result is delivered by hand; Main then
        // shows the new choice.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).resultCode, null)
        assertEquals("日本 02", home.tvCountry.text.toString())
    }

    @Test
    fun refreshReplacesTheRows() {
        serverMgr.servers = AngConfigManager.importBatchConfig(panel.users[0].links.joinToString("\n"))
        val binding = Robolectric.buildActivity(ServerListActivity::class.java).setup().get().binding(ActivityServerListBinding::bind)
        assertEquals(4, rows(binding).size)
        // a failed fetch stops the spin and keeps the rows
        MmkvManager.encodeSubInfo(subInfo(url = "${panel.baseUrl}/api/v1/client/subscribe?token=wrong"))
        binding.ibRefresh.performClick()
        // The refresh icon's animation is cleared when the fetch ends, which marks completion.
        idleUntil { binding.ibRefresh.animation == null }
        assertEquals(4, rows(binding).size)
        MmkvManager.encodeSubInfo(subInfo(url = "${panel.baseUrl}/api/v1/client/subscribe?token=tok-full"))
        binding.ibRefresh.performClick()
        // The token tok-full returns one server, SG 01, which replaces all four rows.
        idleUntil { rows(binding) == listOf("SG 01") }
        assertNull(binding.ibRefresh.animation)
    }

    @Test
    fun shareLinksOfEachKindParseAndBadLinesAreSkipped() {
        val links = panel.users[0].links
        // The text mixes bad lines in between good ones: a vless link without a port, an http link
        // and a malformed ss link. Each bad line is skipped without failing the batch.
        val text = listOf(links[0], "vless://no-port@127.0.0.1#x", links[1], "http://127.0.0.1:1#y", links[2], "ss://%%%", links[3]).joinToString("\n")
        val servers = AngConfigManager.importBatchConfig(text)!!
        assertEquals(listOf("vmess", "vless", "trojan", "shadowsocks"), servers.map { it.protocol })
        val (vmess, vless, trojan, ss) = servers
        assertEquals(listOf("127.0.0.1", "10443", "b831381d-6324-4d53-ad4f-8cda48b30811", "auto", "ws", "tls", "hk.panel.test", "/ws"),
            listOf(vmess.address, "${vmess.port}", vmess.id, vmess.method, vmess.network, vmess.security, vmess.host, vmess.path))
        assertEquals(listOf("10444", "none", "tcp", "tls", "jp.panel.test"), listOf("${vless.port}", vless.method, vless.network, vless.security, vless.sni))
        assertEquals(listOf("trojan-secret", "tls", "us.panel.test"), listOf(trojan.id, trojan.security, trojan.sni))
        assertEquals(listOf("aes-256-gcm", "ss-secret", "10446"), listOf(ss.method, ss.id, "${ss.port}"))
        // the older ss form: all but the name in Base64
        val old = AngConfigManager.importBatchConfig("ss://" + android.util.Base64.encodeToString("chacha20-ietf-poly1305:p@ss@127.0.0.1:8388".toByteArray(), android.util.Base64.NO_WRAP) + "#old")!!.single()
        assertEquals(listOf("chacha20-ietf-poly1305", "p@ss", "127.0.0.1", "8388", "old"), listOf(old.method, old.id, old.address, "${old.port}", old.remarks))
        // Blank input gives null, while text with no parsable line gives an empty list.
        assertNull(AngConfigManager.importBatchConfig(" \n"))
        assertEquals(0, AngConfigManager.importBatchConfig("not a link")!!.size)
    }

    @Test
    fun base64DecodesWithoutPaddingAndInTheUrlSafeAlphabet() {
        // Accepts the URL-safe alphabet without padding, here _ for /.
        assertEquals("ab?>", Utils.decode("YWI_Pg"))
        assertEquals("ab?>", Utils.decode("YWI/Pg==\n"))
        // Invalid Base64 decodes to an empty string rather than throwing.
        assertEquals("", Utils.decode("!!"))
    }
}
