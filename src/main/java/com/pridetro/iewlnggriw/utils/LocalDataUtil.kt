/*
 * Stores and reads strings and primitive values in one private SharedPreferences file, under
 * caller-chosen keys such as KEY_SERVER_DATA. Every method reopens the file by PREFS_NAME, so all
 * of them share the same store. The type to write or read is chosen at runtime from the value or
 * the default.
 */
package com.pridetro.iewlnggriw.utils

import android.content.Context
import androidx.core.content.edit

object LocalDataUtil {
    private const val PREFS_NAME = "local_data_prefs"
    const val KEY_SERVER_DATA = "key_server_data"

    // 保存数据的方法
    fun saveData(context: Context, key: String, value: Any) {
        val sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The core-ktx edit block applies changes asynchronously by default, so later reads see
        // the value in memory at once while the disk write may still be pending.
        sharedPreferences.edit {

            // Only String, Int, Long, Float and Boolean are accepted; a Double, for example,
            // throws IllegalArgumentException inside the block, before anything is applied.
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                else -> throw IllegalArgumentException("Unsupported data type")
            }
        }

    }

    // 获取数据的方法
    fun <T> getData(context: Context, key: String, defaultValue: T): T? {
        val sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The default's runtime type picks the getter, so it must match how the key was saved; a
        // key saved as an Int and read with a Long default throws ClassCastException, and a null
        // default throws IllegalArgumentException.
        return when (defaultValue) {
            is String -> sharedPreferences.getString(key, defaultValue as String) as T
            is Int -> sharedPreferences.getInt(key, defaultValue as Int) as T
            is Long -> sharedPreferences.getLong(key, defaultValue as Long) as T
            is Float -> sharedPreferences.getFloat(key, defaultValue as Float) as T
            is Boolean -> sharedPreferences.getBoolean(key, defaultValue as Boolean) as T
            else -> throw IllegalArgumentException("Unsupported data type")
        }
    }

    // 删除数据的方法
    fun removeData(context: Context, key: String) {
        val sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPreferences.edit { remove(key) }
    }

    // 清空所有数据的方法
    fun clearData(context: Context) {
        val sharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Removes every key in this file, not only KEY_SERVER_DATA.
        sharedPreferences.edit { clear() }
    }
}
