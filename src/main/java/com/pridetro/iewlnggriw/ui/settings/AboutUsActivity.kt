/*
 * Shows the installed app's version name with a prefix, plus a back button that closes the screen.
 */
package com.pridetro.iewlnggriw.ui.settings

import com.pridetro.iewlnggriw.baselib.base.BaseActivity
import com.pridetro.iewlnggriw.databinding.ActivityAboutsUsBinding

class AboutUsActivity : BaseActivity<ActivityAboutsUsBinding>() {
    override fun getViewBinding(): ActivityAboutsUsBinding {
        return ActivityAboutsUsBinding.inflate(layoutInflater)
    }

    override fun initEventAndData() {
        mBinding.ibBack.setOnClickListener {
            finish()
        }
        var versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // Removes every letter d from the version name; for example "1.2.3d" is shown as
        // "V:1.2.3".
        versionName = versionName.replace("d","")
        mBinding.tvVersion.text = "V:"+versionName
    }
}
