/*
 * Immutable subscription details; all ten fields are non-null, with expired_at, u, d and
 * transfer_enable held as Long.
 */
package com.pridetro.iewlnggriw.dto.response

data class SubInfoResponse(
    val plan_id: Int,
    val token: String,
    val expired_at: Long,
    val u: Long,
    val d: Long,
    val transfer_enable: Long,
    val email: String,
    val uuid: String,
    val reset_day: Int,
    val subscribe_url: String
)
