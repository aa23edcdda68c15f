/*
 * Provides one shared Retrofit ApiService for the backend at BASE_URL. getClient configures OkHttp
 * with a read timeout, direct connections, the SSL settings from HttpsUtils and two interceptors.
 * retrofit and apiService are both lazy, so the client is built once, on the first read of
 * apiService.
 */
package com.pridetro.iewlnggriw.utils

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.Proxy
import java.util.concurrent.TimeUnit

object RetrofitManager {
    const val BASE_URL = "http://203.0.113.3"
    const val BASE_IP = "203.0.113.1"
    const val BASE_SERVER_IP = "203.0.113.2"

    /**
     * Seconds, used only for the read timeout; connect and write keep OkHttp's defaults.
     */
    private const val REQUEST_TIME_OUT: Long = 10
    private fun getClient(): OkHttpClient {
        val logInterceptor =
            HttpLoggingInterceptor { message -> Log.i("RetrofitLog", "retrofitBack = $message") }
        // request and response lines only: headers and bodies carry passwords and tokens
        logInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        val sslParams = HttpsUtils.getSslSocketFactory()
        // NO_PROXY sends every request directly, ignoring any proxy set on the device.
        return OkHttpClient.Builder()
            .readTimeout(REQUEST_TIME_OUT, TimeUnit.SECONDS)
            .proxy(Proxy.NO_PROXY)
            .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
            .addInterceptor { chain ->
                // every request is sent and answered as JSON
                val original: Request = chain.request()
                val request: Request = original.newBuilder()
                    .addHeader("Content-Type", "application/json;charset:utf-8")
                    .addHeader("Accept", "application/json")
                    .build()
                // Interceptors run in the order added, so the logger below sees these headers.
                chain.proceed(request)
            }
            .addInterceptor(logInterceptor)
            .build()
    }

    /**
     * Retrofit asks converter factories in registration order, so StringConverter gets first pick
     * of each type and Gson takes whatever it declines.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .client(getClient())
            .baseUrl(BASE_URL)
            .addConverterFactory(StringConverter())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }

}
