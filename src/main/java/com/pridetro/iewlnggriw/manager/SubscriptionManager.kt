/*
 * Fetches subscription info from two endpoints in turn: the first call falls back to the second on
 * an HTTP error, empty data or network failure, and only the second reports errors to the caller.
 * On success, either path stores the data through MmkvManager and passes it to completion with a
 * null error. Both requests run asynchronously through Retrofit's enqueue, so completion runs
 * later from the response callback. A single lazily created instance is reached through shared().
 */
package com.pridetro.iewlnggriw.manager

import android.os.Bundle
import com.pridetro.iewlnggriw.dto.response.BaseResponse
import com.pridetro.iewlnggriw.dto.response.SubInfoResponse
import com.pridetro.iewlnggriw.utils.AnalyticsEvent
import com.pridetro.iewlnggriw.utils.MmkvManager
import com.pridetro.iewlnggriw.utils.RetrofitManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscriptionManager {

    companion object {
        private val TAG = SubscriptionManager::class.simpleName

        /**
         * The getter creates the instance on first read and keeps it, so the non-null assertion in
         * shared() holds.
         */
        private var instance: SubscriptionManager? = null
            get() = field ?: SubscriptionManager().also { field = it }

        @JvmStatic
        fun shared(): SubscriptionManager {
            return instance!!
        }
    }


    //==================订阅信息请求===================
    fun fetchSubscriptInfo(authData: String, completion: (subInfoResponse: SubInfoResponse?, error: String?) -> Unit) {
        val call = RetrofitManager.apiService.getSubInfo1(authData = authData)
        AnalyticsEvent.logEvent("get_sub_info_event")
        call.enqueue(object : Callback<BaseResponse<SubInfoResponse>> {
            override fun onResponse(
                call: Call<BaseResponse<SubInfoResponse>>,
                response: Response<BaseResponse<SubInfoResponse>>
            ) {
                if (response.isSuccessful) {
                    response.body()?.data?.let {
                        AnalyticsEvent.logEvent("get_sub_info_success")
                        MmkvManager.encodeSubInfo(it)
                        completion(it, null)

                    } ?: {
                        getSubInfo2(authData,completion)
                    }()
                } else {
                    getSubInfo2(authData,completion)
                }
            }

            override fun onFailure(call: Call<BaseResponse<SubInfoResponse>>, t: Throwable) {
                getSubInfo2(authData,completion)
            }
        })
    }
    /**
     * This is the final attempt: every outcome calls completion exactly once, with data, or with
     * null and a message.
     */
    fun getSubInfo2(authData: String, completion: (subInfoResponse: SubInfoResponse?, error: String?) -> Unit){
        val call = RetrofitManager.apiService.getSubInfo2(authData = authData)
        AnalyticsEvent.logEvent("get_sub_info_event")
        call.enqueue(object : Callback<BaseResponse<SubInfoResponse>> {
            override fun onResponse(
                call: Call<BaseResponse<SubInfoResponse>>,
                response: Response<BaseResponse<SubInfoResponse>>
            ) {
                if (response.isSuccessful) {
                    response.body()?.data?.let {
                        AnalyticsEvent.logEvent("get_sub_info_success")
                        MmkvManager.encodeSubInfo(it)
                        completion(it, null)
                    } ?: {
                        // An empty body is logged separately from HTTP errors, so analytics can
                        // tell the two failures apart.
                        completion(null, "登陆异常，请联系客服")
                        val params = Bundle().apply {
                            putString("error", "返回订阅信息为空")
                        }
                        AnalyticsEvent.logEvent("get_sub_info_failed", params)
                    }()
                } else {
                    completion(null, "登陆失败")
                    // The raw error body text, if any, goes to analytics.
                    AnalyticsEvent.errorEvent("get_sub_info_failed", response.errorBody()?.string())
                }
            }

            override fun onFailure(call: Call<BaseResponse<SubInfoResponse>>, t: Throwable) {
                completion(null, "请检查网络是否异常,请联系客服")
                AnalyticsEvent.errorEvent("get_sub_info_failed", t.message)
            }
        })
    }



}
