/*
 * Loads SVG images from the app's assets, returning null instead of throwing when a file is
 * missing or fails to parse.
 */
package com.pridetro.iewlnggriw.utils

import android.content.Context
import com.caverock.androidsvg.SVG

object SVGUtils {
    fun getSVG(context: Context, fileName: String): SVG? {
        return try {
            SVG.getFromAsset(context.assets, fileName)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getAssetFlag(context: Context, flag: String): SVG? {
        // A flag code of "US" resolves to flag_svg/us.svg.
        return getSVG(context, "flag_svg/${flag.lowercase()}.svg")
    }
}
