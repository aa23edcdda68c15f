/*
 * Signs a user in with email and password, trying two login endpoints in turn. The button calls
 * login1; a transport failure or any error status other than 500 or 422 retries the same
 * credentials through login2, which has no further fallback. On either path a non-empty auth
 * string is stored and used to fetch subscription info before the main screen opens. The loading
 * indicator shown in login1 stays up across the fallback and is hidden where each branch ends. Two
 * links open the register and reset-password pages in a browser, and an eye icon toggles password
 * visibility.
 */
package com.pridetro.iewlnggriw.ui.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.pridetro.iewlnggriw.R
import com.pridetro.iewlnggriw.baselib.base.BaseActivity
import com.pridetro.iewlnggriw.databinding.ActivityLoginBinding
import com.pridetro.iewlnggriw.dto.request.LoginRequest
import com.pridetro.iewlnggriw.dto.response.BaseResponse
import com.pridetro.iewlnggriw.dto.response.LoginResponse
import com.pridetro.iewlnggriw.extension.toast
import com.pridetro.iewlnggriw.manager.SubscriptionManager
import com.pridetro.iewlnggriw.ui.home.MainActivity
import com.pridetro.iewlnggriw.utils.AnalyticsEvent
import com.pridetro.iewlnggriw.utils.MmkvManager
import com.pridetro.iewlnggriw.utils.RetrofitManager
import com.gyf.immersionbar.ImmersionBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    override fun getViewBinding() = ActivityLoginBinding.inflate(layoutInflater)

    override fun initEventAndData() {
        ImmersionBar.with(this)
            .barColor(android.R.color.holo_blue_light)
            .navigationBarColor(android.R.color.transparent).init()

        // The fields are read at click time, so whatever is typed when the button is pressed is
        // sent.
        mBinding.btnLogin.setOnClickListener {
            val email = mBinding.tietEmail.text.toString()
            val password = mBinding.tietPassword.text.toString()
            login1(email, password)
        }
        mBinding.tvForgetPassword.setOnClickListener {
            val configInfo = MmkvManager.decodeConfigInfo()
            // Config info can be absent, for example before any config has been stored, so a fixed
            // page is used instead.
            openBrowser(configInfo?.rest_passwore_url ?: "https://panel.example/#/forgetpassword")
        }
        mBinding.tvNewRegister.setOnClickListener {
            val configInfo = MmkvManager.decodeConfigInfo()
            openBrowser(configInfo?.register_url ?: "https://panel.example/#/register")
        }
        mBinding.ivPasswdVisibility.setOnClickListener {
            // 0x91: visible password text, 0x81: hidden password text
            val inputType = if (mBinding.tietPassword.inputType == 0x00000091) {
                // The field is visible now, so it becomes hidden and the icon shows a closed eye;
                // every other type, including the hidden start state, becomes visible.
                mBinding.ivPasswdVisibility.setImageResource(R.mipmap.eye_close)
                0x00000081
            } else {
                mBinding.ivPasswdVisibility.setImageResource(R.mipmap.eye_fill)
                0x00000091
            }
            mBinding.tietPassword.inputType = inputType
            val text = mBinding.tietPassword.text
            // Changing the input type can move the cursor, so it is put back after the last
            // character.
            mBinding.tietPassword.setSelection(text?.length ?: 0)
        }
    }

    private fun openBrowser(url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * A 422 or 500 status is taken as wrong credentials and ends the attempt; for example a 404 or
     * a timeout instead falls through to login2.
     */
    fun login1(email: String, password: String) {
        showLoading("正在登陆...")
        AnalyticsEvent.logEvent("login")
        RetrofitManager.apiService.login1(request = LoginRequest(email, password))
            .enqueue(object : Callback<BaseResponse<LoginResponse>> {
                override fun onResponse(
                    call: Call<BaseResponse<LoginResponse>>,
                    response: Response<BaseResponse<LoginResponse>>
                ) {
                    Log.i(TAG, "onResponse: ${response.code()}")
                    if (response.isSuccessful) {
                        val data = response.body()?.data
                        val authData = data?.auth_data
                        // True for a missing body, missing data, a null auth_data or an empty
                        // string alike.
                        if (authData.isNullOrEmpty()) {
                            hideLoading()
                            toast("用户名或密码错误")
                        } else {
                            loginSuccess(authData)
                        }
                    } else {
                        if (response.code() == 500 || response.code() == 422){
                            hideLoading()
                            toast("账号或者密码错误，请重新输入")
                        }else{
                            login2(email, password)
                        }
                    }
                }

                // The indicator is not hidden here because login2 takes over and hides it when it
                // finishes.
                override fun onFailure(call: Call<BaseResponse<LoginResponse>>, t: Throwable) {
                    t.printStackTrace()
                    login2(email, password)

                }
            })
    }

    /**
     * Does not call showLoading, since the indicator from login1 is still showing; every branch
     * here ends the attempt with a toast or with loginSuccess.
     */
    fun login2(email: String, password: String) {
        RetrofitManager.apiService.login2(request = LoginRequest(email, password))
            .enqueue(object : Callback<BaseResponse<LoginResponse>> {
                override fun onResponse(
                    call: Call<BaseResponse<LoginResponse>>,
                    response: Response<BaseResponse<LoginResponse>>
                ) {
                    Log.i(TAG, "onResponse: ${response.code()}")
                    if (response.isSuccessful) {
                        val data = response.body()?.data
                        val authData = data?.auth_data
                        if (authData.isNullOrEmpty()) {
                            hideLoading()
                            toast("用户名或密码错误")
                        } else {
                            loginSuccess(authData)
                        }
                    } else {
                        // The raw error body is read once so it can be attached to the analytics
                        // event.
                        val errorResp = response.errorBody()?.string()
                        hideLoading()
                        toast("用户名或密码错误")
                        AnalyticsEvent.logEvent("login_response_error", Bundle().apply {
                            putString("error", errorResp)
                        })
                    }
                }

                // A transport failure at this point ends the login, because both endpoints have
                // now been tried.
                override fun onFailure(call: Call<BaseResponse<LoginResponse>>, t: Throwable) {
                    Log.i(TAG, "onFailure: ")
                    hideLoading()
                    toast("请检查网络是否异常,请联系客服")
                    AnalyticsEvent.logEvent("login_failed", Bundle().apply {
                        putString("error", t.message)
                    })
                }
            })
    }

    /**
     * The auth string is stored before the subscription fetch, so it stays saved even if that
     * fetch reports an error.
     */
    private fun loginSuccess(authData: String) {
        Log.i(TAG, "loginSuccess: 执行 ")
        MmkvManager.encodeAuthData(authData)
        AnalyticsEvent.logEvent("login_success")
        SubscriptionManager.shared().fetchSubscriptInfo(authData) { subInfo, error ->
            if (subInfo == null && error != null) {
                hideLoading()
                toast(error)
            } else {
                hideLoading()
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    companion object {
        val TAG = LoginActivity::class.java.simpleName
    }

}
