/*
 * Retrofit asks converter factories in the order they were added, so this one must come before
 * Gson for String bodies to be read whole; string() reads the body and closes it.
 */
package com.pridetro.iewlnggriw.utils

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/// Hands String bodies over as they are, and leaves every other type to the next converter (Gson)
class StringConverter : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
    }
}
