/*
 * Immutable value carrying a login token and its auth_data string, both non-null.
 */
package com.pridetro.iewlnggriw.dto.response

data class LoginResponse(
    val token: String,
    val auth_data: String
)
