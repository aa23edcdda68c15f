/*
 * Half a second after initEventAndData runs, this screen opens the login screen when no
 * subscription info is stored, or the main screen when it is, then closes itself.
 */
package com.pridetro.iewlnggriw.ui

import android.content.Intent
import android.os.Handler
import com.pridetro.iewlnggriw.baselib.base.BaseActivity
import com.pridetro.iewlnggriw.databinding.ActivitySplashBinding
import com.pridetro.iewlnggriw.ui.home.MainActivity
import com.pridetro.iewlnggriw.ui.login.LoginActivity
import com.pridetro.iewlnggriw.utils.MmkvManager

class SplashActivity : BaseActivity<ActivitySplashBinding>() {
    override fun getViewBinding() = ActivitySplashBinding.inflate(layoutInflater)

    override fun initEventAndData() {
        val handler = Handler()
        handler.postDelayed({
            val subInfo = MmkvManager.decodeSubInfo()
            if (subInfo == null) {
                startActivity(Intent(this,LoginActivity::class.java))
            } else {

                startActivity(Intent(this,MainActivity::class.java))
            }
            // Finishing here takes the splash off the back stack, so Back from the next screen
            // does not return to it.
            finish()
        }, 500)

    }

    companion object {
        val TAG = SplashActivity::class.simpleName
    }

}
