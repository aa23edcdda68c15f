/*
 * Keeps login data, subscription info, remote config, the selected server and the raw server list
 * in the MAIN MMKV store. Plain strings are stored directly and objects as Gson JSON. MMKV must be
 * initialized before any of these run, which GvApplication does at startup.
 */
package com.pridetro.iewlnggriw.utils

import com.google.gson.Gson
import com.pridetro.iewlnggriw.dto.ServerConfig
import com.pridetro.iewlnggriw.dto.response.RemoteConfigInfo
import com.pridetro.iewlnggriw.dto.response.SubInfoResponse
import com.tencent.mmkv.MMKV

/// 本地存储: objects are kept as Gson JSON
object MmkvManager {
    private const val KEY_AUTH_DATA = "auth_data"
    private const val KEY_SUB_INFO = "sub_info"
    private const val KEY_CONFIG_INFO = "config_info"
    private const val KEY_SELECT_SERVER = "select_server"
    private const val KEY_SERVER_DATA = "server_data"

    /**
     * A getter, so each access looks the store up by its ID.
     */
    private val storage: MMKV
        get() = MMKV.mmkvWithID("MAIN")
    private val gson = Gson()

    fun encodeAuthData(authData: String) {
        storage.encode(KEY_AUTH_DATA, authData)
    }

    /// "" when no one is logged in
    fun decodeAuthData(): String = storage.decodeString(KEY_AUTH_DATA) ?: ""

    fun removeAuthDat() = storage.removeValueForKey(KEY_AUTH_DATA)

    fun encodeSubInfo(subInfo: SubInfoResponse) = encode(KEY_SUB_INFO, subInfo)

    fun decodeSubInfo(): SubInfoResponse? = decode(KEY_SUB_INFO)

    fun removeSubInfo() = storage.removeValueForKey(KEY_SUB_INFO)

    fun encodeConfigInfo(configInfo: RemoteConfigInfo) = encode(KEY_CONFIG_INFO, configInfo)

    fun decodeConfigInfo(): RemoteConfigInfo? = decode(KEY_CONFIG_INFO)

    fun encodeSelectServerConfig(serverConfig: ServerConfig) = encode(KEY_SELECT_SERVER, serverConfig)

    /**
     * null when no server was ever selected or the selection was removed.
     */
    fun decodeSelectServerConfig(): ServerConfig? = decode(KEY_SELECT_SERVER)

    fun removeSelectServerConfig() = storage.removeValueForKey(KEY_SELECT_SERVER)

    /// The share links of the subscription, one a line
    fun encodeServerData(serverData: String) {
        // Stored as raw text; decodeServerData gives null until the first write.
        storage.encode(KEY_SERVER_DATA, serverData)
    }

    fun decodeServerData(): String? = storage.decodeString(KEY_SERVER_DATA)

    private fun encode(key: String, value: Any) {
        storage.encode(key, gson.toJson(value))
    }

    /**
     * reified lets T::class.java name the class at each call site; an absent key gives null
     * without parsing.
     */
    private inline fun <reified T> decode(key: String): T? =
        storage.decodeString(key)?.let { gson.fromJson(it, T::class.java) }
}
