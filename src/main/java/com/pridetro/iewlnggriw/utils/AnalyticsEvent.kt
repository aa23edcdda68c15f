/*
 * Names the analytics events the app reports around subscription fetching, login, v2ray connection
 * and server-list actions, and sends them to Firebase Analytics. Callers pass one of these
 * constants as the event key to logEvent, or to errorEvent when a failure message should travel
 * with the event.
 */
package com.pridetro.iewlnggriw.utils

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object AnalyticsEvent {
    //获取订阅信息
    const val GET_SUB_INFO_EVENT = "get_sub_info_event"


    //获取订阅信息成功
    const val GET_SUB_INFO_SUCCESS_EVENT = "get_sub_info_success"


    //获取订阅信息失败
    const val GET_SUB_INFO_FAILED_EVENT = "get_sub_info_failed"

    //登录
    const val LOGIN_EVENT = "login"

    //登录返回错误
    const val LOGIN_RESPONSE_ERROR_EVENT = "login_response_error"


    //登录请求失败
    const val LOGIN_FAILED_EVENT = "login_failed"

    //登录请求成功
    const val LOGIN_SUCCESS_EVENT = "login_success"


    //启动v2ray
    const val START_V2RAY_EVENT = "start_v2ray"

    //v2ray连接成功信息为null
    const val CONNECT_CONFIG_NULL_EVENT = "connect_config_null"


    //v2ray连接成功
    const val CONNECT_SUCCESS_EVENT = "connect_success"



    //v2ray连接失败
    const val CONNECT_FAILED_EVENT = "connect_failed"


    //真连接
    const val REAL_TEST_EVENT = "real_test"

    // 获取服务器节点
    const val GET_SERVER = "get_server"

    // 获取服务器节点成功
    const val GET_SERVER_SUCCESS = "get_server_success"

    // 获取服务器节点失败
    const val GET_SERVER_FAILED = "get_server_failed"

    // 点击刷新
    const val CLICK_SERVER_REFRESH = "click_server_refresh"

    // 点击连接
    const val CLICK_CONNECT = "click_connect"



    /**
     * Passes the key and optional parameters straight to Firebase; a null bundle logs the event
     * with no parameters.
     */
    fun logEvent(key: String, params: Bundle? = null) {
        Firebase.analytics.logEvent(key, params)
    }

    /**
     * Wraps the message in a one-entry bundle under "error", so a null error still logs the event
     * with that entry set to null.
     */
    fun errorEvent(key: String, error: String?){
        Firebase.analytics.logEvent(key, Bundle().apply {
            putString("error", error)
        })
    }
}
