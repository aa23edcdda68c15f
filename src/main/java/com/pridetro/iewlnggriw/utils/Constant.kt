/*
 * Holds the privacy policy link as a compile-time constant.
 */
package com.pridetro.iewlnggriw.utils

object Constant {
    //隐私政策链接
    const val Privacy_Policy = "https://policy.example/privacy"

}
