package com.pridetro.iewlnggriw.dto

/**
 * One server of the subscription, as its share link gives it. id is the user id (vmess, vless)
 * or the password (trojan, shadowsocks).
 */
data class ServerConfig(
    val protocol: String,
    val remarks: String,
    val address: String,
    val port: Int,
    val id: String,
    val method: String = "",
    val network: String = "tcp",
    val security: String = "",
    val sni: String = "",
    val host: String = "",
    val path: String = ""
)
