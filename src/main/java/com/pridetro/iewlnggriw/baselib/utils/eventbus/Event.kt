package com.pridetro.iewlnggriw.baselib.utils.eventbus

/**
 * What [EventBusUtil] posts: a code that tells events apart, and their data
 */
data class Event<T>(val code: Int, val data: T? = null)
