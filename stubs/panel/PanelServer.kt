// Stand-in for the panel server: a small HTTPS server on 127.0.0.1 that answers the app's panel
// calls from the users (and their share links) in a data file such as stubs/panel/panel.json.
// Its key is the JVM's default one (javax.net.ssl.keyStore, made by android-prep.sh).
package panel

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import javax.net.ssl.SSLContext

/**
 * Each route finds its user by a different key: login by email and password (answering with token
 * and auth_data), getSubscribe by the Authorization header against auth_data (adding a subscribe
 * URL carrying the token), and client/subscribe by the token query (answering with the links
 * joined by newlines, Base64-encoded). Serving starts in init, and stop() ends it.
 */
class PanelServer(dataFile: File) {
    class User(
        val email: String, val password: String, val token: String, val auth_data: String,
        val plan_id: Int, val expired_at: Long, val u: Long, val d: Long, val transfer_enable: Long,
        val uuid: String, val reset_day: Int, val links: List<String>
    )

    private class Data(val users: List<User>)

    private class Credentials(val email: String?, val password: String?)

    private val gson = Gson()
    val users: List<User> = gson.fromJson(dataFile.readText(), Data::class.java).users
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "https://127.0.0.1:${server.address.port}"

    init {
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
        server.createContext("/api/v1/passport/auth/login") { exchange ->
            val body = gson.fromJson(exchange.requestBody.reader().readText(), Credentials::class.java)
            val user = users.find { it.email == body?.email && it.password == body?.password }
            if (user == null) reply(exchange, 422, gson.toJson(mapOf("message" to "邮箱或密码错误")))
            else reply(exchange, 200, gson.toJson(mapOf("data" to mapOf("token" to user.token, "auth_data" to user.auth_data))))
        }
        server.createContext("/api/v1/user/getSubscribe") { exchange ->
            val user = users.find { it.auth_data == exchange.requestHeaders.getFirst("Authorization") }
            if (user == null) reply(exchange, 403, gson.toJson(mapOf("message" to "未登录或登陆已过期")))
            else reply(exchange, 200, gson.toJson(mapOf("data" to mapOf(
                "plan_id" to user.plan_id, "token" to user.token, "expired_at" to user.expired_at, "u" to user.u,
                "d" to user.d, "transfer_enable" to user.transfer_enable, "email" to user.email, "uuid" to user.uuid,
                "reset_day" to user.reset_day, "subscribe_url" to "$baseUrl/api/v1/client/subscribe?token=${user.token}"
            ))))
        }
        server.createContext("/api/v1/client/subscribe") { exchange ->
            val token = exchange.requestURI.query.orEmpty().split('&').find { it.startsWith("token=") }?.substringAfter('=')
            val user = users.find { it.token == token }
            if (user == null) reply(exchange, 403, "")
            else reply(exchange, 200, Base64.getEncoder().encodeToString(user.links.joinToString("\n").toByteArray()))
        }
        server.start()
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun stop() {
        server.stop(0)
    }
}
