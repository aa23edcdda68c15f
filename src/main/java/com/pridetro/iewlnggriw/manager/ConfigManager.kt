/*
 * Reads and writes the routing mode in an MMKV store of its own, apart from the MAIN store; the
 * mode is kept as its value string.
 */
package com.pridetro.iewlnggriw.manager

import com.pridetro.iewlnggriw.dto.ERoutingMode
import com.tencent.mmkv.MMKV

/// 本地应用设置
object ConfigManager {
    private const val KEY_ROUTING_MODE = "routing_mode"

    private val settings: MMKV
        get() = MMKV.mmkvWithID("SETTING")

    fun encodeRoutMode(mode: ERoutingMode) {
        settings.encode(KEY_ROUTING_MODE, mode.value)
    }

    /// The smart mode (bypass mainland) until the user picks one
    fun decodeRouteMode(): String {
        return settings.decodeString(KEY_ROUTING_MODE) ?: ERoutingMode.BYPASS_MAINLAND.value
    }
}
