// Stand-in for the V2Ray core (a native library). It routes no traffic: it checks that a config
// parses and names an outbound, and measures a delay as the time to open a TCP connection to that
// outbound's address and port.
package libv2ray

import org.json.JSONObject
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

object Libv2ray {
    /**
     * Ignores the path; the real call sets where the core finds its asset files.
     */
    @JvmStatic
    fun initV2Env(envPath: String) {
    }

    @JvmStatic
    fun newV2RayPoint(): V2RayPoint = V2RayPoint()

    /** The delay in ms to the config's first outbound; throws when it can't be reached */
    @JvmStatic
    fun measureOutboundDelay(config: String): Long {
        val address = outbound(config)
        val start = System.nanoTime()
        Socket().use { it.connect(address, 5000) }
        return ((System.nanoTime() - start) / 1_000_000).coerceAtLeast(1)
    }

    internal fun outbound(config: String): InetSocketAddress {
        val settings = JSONObject(config).getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings")
        val server = (settings.optJSONArray("vnext") ?: settings.optJSONArray("servers"))?.optJSONObject(0)
            ?: throw IOException("the config names no outbound server")
        return InetSocketAddress(server.getString("address"), server.getInt("port"))
    }
}

class V2RayPoint {
    var configureFileContent: String = ""

    @Volatile
    var isRunning = false
        private set

    /** Checks the config; throws when it does not parse or names no outbound */
    fun runLoop() {
        Libv2ray.outbound(configureFileContent)
        isRunning = true
    }

    fun stopLoop() {
        isRunning = false
    }

    fun measureDelay(): Long = Libv2ray.measureOutboundDelay(configureFileContent)
}
