/*
 * Formats used and total traffic in gigabytes; Locale.US keeps the dot separator, so 1610612736
 * used bytes print as 1.50GB.
 */
package com.pridetro.iewlnggriw.utils

import android.content.Context
import java.util.Locale

object GvgvUtils {
    private const val GIG = 1024.0 * 1024 * 1024

    /// Used and total traffic in GB, e.g. "1.50GB / 100.00GB"
    fun toTotalUsedGig(total: Long, used: Long, context: Context): String =
        String.format(Locale.US, "%.2fGB / %.2fGB", used / GIG, total / GIG)
}
