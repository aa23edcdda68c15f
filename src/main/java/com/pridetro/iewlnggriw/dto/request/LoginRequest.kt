/*
 * Email and password that a login sends.
 */
package com.pridetro.iewlnggriw.dto.request

data class LoginRequest(
    val email: String,
    val password: String
)
