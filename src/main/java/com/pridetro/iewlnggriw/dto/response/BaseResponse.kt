/*
 * Generic holder wrapping one payload of type T; data defaults to null when absent.
 */
package com.pridetro.iewlnggriw.dto.response

class BaseResponse<T>(
    var data: T? = null
)
