/*
 * Loads the app's remote configuration from a first endpoint and falls back to a second one when
 * that attempt fails. Each response body is Base64 text that is decoded to UTF-8 JSON, parsed by
 * Gson into RemoteConfigInfo, saved through MmkvManager, and then reported as true. The completion
 * callback runs exactly once per chain: true from whichever endpoint succeeds first, or false once
 * the second endpoint also fails.
 */
package com.pridetro.iewlnggriw.manager

import android.util.Base64
import android.util.Log
import com.pridetro.iewlnggriw.dto.response.RemoteConfigInfo
import com.pridetro.iewlnggriw.utils.MmkvManager
import com.pridetro.iewlnggriw.utils.RetrofitManager
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/// 远程应用配置管理
object RemoteConfigManager {
    val TAG = RemoteConfigManager::class.java.simpleName

    /// 加载远程应用配置
    fun fetchRemoteConfig1(completion: ((Boolean) -> Unit)) {
        RetrofitManager.apiService.fetchConfigInfo1().enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    try {
                        // A missing or malformed body ends in the catch below, and JSON that
                        // parses to null skips the save, so both cases fall through to the second
                        // endpoint.
                        val decodedBytes = Base64.decode(responseBody, Base64.DEFAULT)
                        val decodedString = String(decodedBytes, Charsets.UTF_8)
                        val remoteConfigInfo =  Gson().fromJson(decodedString, RemoteConfigInfo::class.java)
                        if (remoteConfigInfo != null) {
                            MmkvManager.encodeConfigInfo(remoteConfigInfo)
                            completion(true)
                            // Returning here is what stops a successful first load from also
                            // starting the second request.
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Reached on a non-2xx status, a decode or parse error, or a null parse result, so
                // the second endpoint is tried in each of these cases.
                fetchRemoteConfig2(completion)
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // Transport failures such as no network or a timeout take the same fallback path.
                fetchRemoteConfig2(completion)
                t.printStackTrace()
            }
        })
    }

    /// 加载远程应用配置
    fun fetchRemoteConfig2(completion: ((Boolean) -> Unit)) {
        RetrofitManager.apiService.fetchConfigInfo2().enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    try {
                        val decodedBytes = Base64.decode(responseBody, Base64.DEFAULT)
                        val decodedString = String(decodedBytes, Charsets.UTF_8)
                        val remoteConfigInfo =  Gson().fromJson(decodedString, RemoteConfigInfo::class.java)
                        if (remoteConfigInfo != null) {
                            MmkvManager.encodeConfigInfo(remoteConfigInfo)
                            completion(true)
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The second endpoint is the last attempt, so any failure here reports false
                // instead of retrying.
                completion(false)
            }
            override fun onFailure(call: Call<String>, t: Throwable) {
                Log.i(TAG, "onFailure: ${t.message}")
                completion(false)
            }
        })
    }
}
