/*
 * Routing choices, kept in settings by their value strings.
 */
package com.pridetro.iewlnggriw.dto

enum class ERoutingMode(val value: String) {
    GLOBAL_PROXY("0"),
    BYPASS_MAINLAND("2")
}
