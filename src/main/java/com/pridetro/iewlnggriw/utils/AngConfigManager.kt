/*
 * Turns subscription text into ServerConfig entries. Each line is read by its scheme: vmess from a
 * Base64 JSON object, vless and trojan from URI parts and the query, and shadowsocks from either
 * of its two link forms. A failure affects only its own line, so one bad link never drops the
 * rest.
 */
package com.pridetro.iewlnggriw.utils

import com.pridetro.iewlnggriw.dto.ServerConfig
import org.json.JSONObject
import java.net.URI
import java.net.URLDecoder

/// Reads the share links of a subscription
object AngConfigManager {

    /// One server a line (vmess, vless, trojan, ss); a line that does not parse is skipped. null for no text.
    fun importBatchConfig(text: String?): MutableList<ServerConfig>? {
        // An empty or blank text gives null; text with no usable line gives an empty list.
        if (text.isNullOrBlank()) return null
        return text.lines().mapNotNull { line ->
            try {
                parse(line.trim())
            } catch (e: Exception) {
                null
            }
        }.toMutableList()
    }

    private fun parse(link: String): ServerConfig? {
        // A line without "://" keeps its whole text as the scheme and so falls through to null.
        return when (link.substringBefore("://")) {
            "vmess" -> {
                val json = JSONObject(Utils.decode(link.removePrefix("vmess://")))
                ServerConfig(
                    "vmess", json.optString("ps"), json.getString("add"), json.getInt("port"), json.getString("id"),
                    json.optString("scy", "auto"), json.optString("net", "tcp"), json.optString("tls"),
                    json.optString("sni"), json.optString("host"), json.optString("path")
                )
            }
            "vless", "trojan" -> {
                val uri = URI(link)
                // Pairs without '=' are dropped, and a repeated key keeps its last value; values
                // are URL-decoded, keys are not.
                val query = uri.rawQuery.orEmpty().split('&').filter { '=' in it }
                    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                // A missing host or user info throws on !!, which skips the line; trojan defaults
                // security to tls.
                ServerConfig(
                    uri.scheme, uri.fragment.orEmpty(), uri.host!!, port(uri), URLDecoder.decode(uri.rawUserInfo!!, "UTF-8"),
                    query["encryption"] ?: "", query["type"] ?: "tcp",
                    query["security"] ?: if (uri.scheme == "trojan") "tls" else "", query["sni"].orEmpty(),
                    query["host"].orEmpty(), query["path"].orEmpty()
                )
            }
            "ss" -> {
                // userinfo@host:port with the userinfo in Base64 unless it is plain method:password;
                // the older form has all but the name in Base64
                val body = link.removePrefix("ss://").substringBefore('#')
                val plain = if ('@' in body) body else Utils.decode(body)
                val user = plain.substringBeforeLast('@').let { if (':' in it) URLDecoder.decode(it, "UTF-8") else Utils.decode(it) }
                val uri = URI("ss://" + plain.substringAfterLast('@'))
                ServerConfig(
                    "shadowsocks", URLDecoder.decode(link.substringAfter('#', ""), "UTF-8"), uri.host!!, port(uri),
                    user.substringAfter(':'), user.substringBefore(':')
                )
            }
            else -> null
        }
    }

    /**
     * URI gives -1 when the port is missing, so require throws and the line is skipped.
     */
    private fun port(uri: URI): Int = uri.port.also { require(it > 0) { "no port in $uri" } }
}
