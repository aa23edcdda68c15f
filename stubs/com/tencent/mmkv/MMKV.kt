// Stand-in for MMKV, whose native library does not load on the JVM: the members the app calls,
// kept in Android SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val preferences: SharedPreferences) {

    fun encode(key: String, value: String?): Boolean {
        preferences.edit().putString(key, value).apply()
        // Always true; real MMKV returns false when a write fails.
        return true
    }

    fun decodeString(key: String): String? = preferences.getString(key, null)

    fun removeValueForKey(key: String) {
        preferences.edit().remove(key).apply()
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV =
            MMKV(context.getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE))
    }
}
