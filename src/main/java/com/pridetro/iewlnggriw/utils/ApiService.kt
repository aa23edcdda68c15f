/*
 * Declares Retrofit calls for subscription info, login, a query-string endpoint, ad config JSON
 * and a request to youtube.com. Subscription and login come in pairs: variant 1 puts a stored
 * base_ip into the host through a path parameter, while variant 2 takes a full URL built from a
 * stored base_url. Both fall back to fixed addresses when MmkvManager returns no config. Each
 * method returns an unexecuted Call, so the caller decides whether to run it synchronously or
 * enqueue it.
 */
package com.pridetro.iewlnggriw.utils

import com.pridetro.iewlnggriw.dto.request.LoginRequest
import com.pridetro.iewlnggriw.dto.response.BaseResponse
import com.pridetro.iewlnggriw.dto.response.LoginResponse
import com.pridetro.iewlnggriw.dto.response.SubInfoResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Kotlin evaluates the default arguments on every call that omits them, so a config saved later
 * through MmkvManager takes effect on the next request without rebuilding the service.
 */
public interface ApiService {
    //获取订阅信息
    @GET("https://{domain}/api/v1/user/getSubscribe")
    fun getSubInfo1(
        @Path(
            "domain",
            encoded = false
        ) domain: String = MmkvManager.decodeConfigInfo()?.base_ip ?: "203.0.113.20",
        @Header("Authorization") authData: String
    ): Call<BaseResponse<SubInfoResponse>>

    //获取订阅信息
    @GET
    fun getSubInfo2(
        @Url url:String = (MmkvManager.decodeConfigInfo()?.base_url ?: "https://203.0.113.30") + "/api/v1/user/getSubscribe",
        @Header("Authorization") authData: String,
    ): Call<BaseResponse<SubInfoResponse>>

    /*
    登录
     */
    @POST("https://{domain}/api/v1/passport/auth/login")
    fun login1(
        @Path(
            "domain",
            encoded = false
        ) domain: String = MmkvManager.decodeConfigInfo()?.base_ip ?: "203.0.113.20",
        @Body request: LoginRequest
    ): Call<BaseResponse<LoginResponse>>

    /*
    登录
     */
    @POST
    fun login2(
        @Url url: String = (MmkvManager.decodeConfigInfo()?.base_url
            ?: "https://203.0.113.30") + "/api/v1/passport/auth/login",
        @Body request: LoginRequest
    ): Call<BaseResponse<LoginResponse>>

    /**
     * Every argument goes out as a query parameter over plain HTTP, and the body comes back as a
     * raw String; header defaults to an empty string, and passing null drops that parameter.
     */
    @POST(value = "http://{domain}/index.php")
    fun request2(
        @Path("domain")
        domain: String = MmkvManager.decodeConfigInfo()?.api_ip ?: "203.0.113.40",
        @Query("api_name")
        api_name: String,
        @Query("options")
        options: String,
        @Query("method")
        method: String,
        @Query("header") header: String? = "",
    ): Call<String>

    /*
    请求广告地址
     */
    @GET("http://203.0.113.10/ty/a/ad_config.json")
    fun fetchConfigInfo1(): Call<String>

    /*
    请求广告地址
     */
    @GET("http://config.example/app/ad_config.json")
    fun fetchConfigInfo2(): Call<String>


    @POST("https://youtube.com/")
    fun testYoutube(): Call<String>
}
