/*
 * Measures a config's outbound delay through the core, turning any thrown exception into -1 after
 * printing its stack trace.
 */
package com.pridetro.iewlnggriw.utils

import libv2ray.Libv2ray

object SpeedtestUtil {
    /// The delay in ms through a core config's outbound, -1 when it fails
    fun realPing(config: String): Long {
        return try {
            Libv2ray.measureOutboundDelay(config)
        } catch (e: Exception) {
            e.printStackTrace()
            -1L
        }
    }
}
