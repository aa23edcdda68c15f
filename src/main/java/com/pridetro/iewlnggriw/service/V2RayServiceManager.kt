/*
 * Builds the core's JSON config from the selected server and the stored routing mode, runs one
 * shared core, and relays broadcast commands between the screens and the VPN service. The service
 * sets the order of calls: onCreate calls attach, onStartCommand calls startV2rayPoint, and
 * onDestroy calls detach. While no service is attached, the receiver ignores messages and the
 * start and stop methods return at once.
 */
package com.pridetro.iewlnggriw.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.pridetro.iewlnggriw.dto.ERoutingMode
import com.pridetro.iewlnggriw.dto.ServerConfig
import com.pridetro.iewlnggriw.manager.ConfigManager
import com.pridetro.iewlnggriw.utils.MessageUtil
import com.pridetro.iewlnggriw.utils.MmkvManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import libv2ray.Libv2ray
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs the core for the selected server inside the VPN service, and answers the screens'
 * messages: 1 -> 11 running / 12 not, 4 -> stop (41), 6 -> the delay (61). Starting reports 31, or
 * 32 on failure.
 */
object V2RayServiceManager {
    /**
     * Port of the local socks inbound in every config that getV2rayConfig builds.
     */
    private const val SOCKS_PORT = 10808

    private val v2rayPoint = Libv2ray.newV2RayPoint()

    /** Set by the VPN service while it exists */
    var serviceControl: ServiceControl? = null
        private set

    private val mMsgReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            val serviceControl = serviceControl ?: return
            when (intent?.getIntExtra("key", 0)) {
                1 -> MessageUtil.sendMsg2UI(ctx, if (v2rayPoint.isRunning) 11 else 12, "")
                4 -> serviceControl.stopService()
                // measureDelay blocks, so it runs on the IO dispatcher; the reply is a Pair such
                // as (120, "120ms"), or -1 with the exception text.
                6 -> CoroutineScope(Dispatchers.IO).launch {
                    val result = try {
                        val delay = v2rayPoint.measureDelay()
                        Pair(delay, "${delay}ms")
                    } catch (e: Exception) {
                        Pair(-1L, e.toString())
                    }
                    MessageUtil.sendMsg2UI(ctx, 61, result)
                }
            }
        }
    }

    fun startV2Ray(context: Context) {
        context.startService(Intent(context.applicationContext, V2RayVpnService::class.java))
    }

    /// Called by the service when it is created
    fun attach(serviceControl: ServiceControl) {
        this.serviceControl = serviceControl
        // Registered on the service's context and not exported, so only this app's broadcasts
        // reach it; detach unregisters it from that same context.
        ContextCompat.registerReceiver(
            serviceControl.getService(), mMsgReceiver,
            IntentFilter(MessageUtil.ACTION_SERVICE), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /// Called by the service when it is destroyed
    fun detach() {
        // The core stops before the control is dropped, so no loop outlives its service.
        v2rayPoint.stopLoop()
        serviceControl?.getService()?.unregisterReceiver(mMsgReceiver)
        serviceControl = null
    }

    fun startV2rayPoint() {
        val service = serviceControl?.getService() ?: return
        // A second start command while the core runs does nothing.
        if (v2rayPoint.isRunning) return
        try {
            // With no selected server the !! throws, and the catch below reports 32.
            v2rayPoint.configureFileContent = getV2rayConfig(MmkvManager.decodeSelectServerConfig()!!)
            // The core starts first; the VPN interface is built only after runLoop returns without
            // throwing.
            v2rayPoint.runLoop()
            serviceControl?.startService()
            MessageUtil.sendMsg2UI(service, 31, "")
        } catch (e: Exception) {
            e.printStackTrace()
            v2rayPoint.stopLoop()
            MessageUtil.sendMsg2UI(service, 32, e.toString())
            // Stopping the service leads to onDestroy and so to detach.
            service.stopSelf()
        }
    }

    fun stopV2rayPoint() {
        val service = serviceControl?.getService() ?: return
        // Stops only the core and reports 41; V2RayVpnService.stopService closes the interface and
        // stops the service after calling this.
        v2rayPoint.stopLoop()
        MessageUtil.sendMsg2UI(service, 41, "")
    }

    /// The core's config: a local socks inbound, the server as the first outbound, then direct
    fun getV2rayConfig(server: ServerConfig): String {
        val endpoint = JSONObject().put("address", server.address).put("port", server.port)
        // vmess and vless take a vnext list with a user; trojan and every other protocol take a
        // servers list with the password, and the other protocols also carry the method.
        val settings = when (server.protocol) {
            "vmess", "vless" -> {
                val user = JSONObject().put("id", server.id)
                // An empty method becomes auto for vmess and none for vless.
                if (server.protocol == "vmess") user.put("security", server.method.ifEmpty { "auto" })
                else user.put("encryption", server.method.ifEmpty { "none" })
                JSONObject().put("vnext", JSONArray().put(endpoint.put("users", JSONArray().put(user))))
            }
            "trojan" -> JSONObject().put("servers", JSONArray().put(endpoint.put("password", server.id)))
            else -> JSONObject().put("servers", JSONArray().put(endpoint.put("password", server.id).put("method", server.method)))
        }
        val stream = JSONObject().put("network", server.network).put("security", server.security)
        // The TLS server name is the sni, or the host when sni is empty.
        if (server.security == "tls") stream.put("tlsSettings", JSONObject().put("serverName", server.sni.ifEmpty { server.host }))
        if (server.network == "ws") stream.put("wsSettings", JSONObject().put("path", server.path).put("headers", JSONObject().put("Host", server.host)))
        val rules = JSONArray()
        // Only the bypass mode adds rules; in global mode the list stays empty, so all traffic
        // goes to the first outbound.
        if (ConfigManager.decodeRouteMode() == ERoutingMode.BYPASS_MAINLAND.value) {
            rules.put(JSONObject().put("type", "field").put("outboundTag", "direct").put("domain", JSONArray().put("geosite:cn")))
            // Mainland domains, mainland IPs and private ranges go out directly through the
            // freedom outbound.
            rules.put(JSONObject().put("type", "field").put("outboundTag", "direct").put("ip", JSONArray().put("geoip:cn").put("geoip:private")))
        }
        val inbound = JSONObject().put("tag", "socks").put("listen", "127.0.0.1").put("port", SOCKS_PORT)
            .put("protocol", "socks").put("settings", JSONObject().put("udp", true))
        val proxy = JSONObject().put("tag", "proxy").put("protocol", server.protocol).put("settings", settings).put("streamSettings", stream)
        // The proxy outbound is listed first, so it carries every connection that no rule sends to
        // direct; IPIfNonMatch resolves a domain that matched no domain rule and then tries the IP
        // rules.
        return JSONObject()
            .put("inbounds", JSONArray().put(inbound))
            .put("outbounds", JSONArray().put(proxy).put(JSONObject().put("tag", "direct").put("protocol", "freedom")))
            .put("routing", JSONObject().put("domainStrategy", "IPIfNonMatch").put("rules", rules))
            .toString()
    }
}
