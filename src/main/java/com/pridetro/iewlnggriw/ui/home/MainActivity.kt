/*
 * Drives the home screen of a V2Ray-based VPN client. It shows the selected server, subscription
 * expiry and traffic, proxy mode and app version, and makes the connect button a start/stop
 * toggle. A tap on connect first asks VpnService for permission, through requestVpnPermission if
 * needed, then startV2Ray either stops the running service or starts V2RayServiceManager with the
 * server stored in MmkvManager. State comes back through MainActivityVM LiveData: vpnState sets
 * the button text and starts a real-ping test once connected, and updateTestResultAction shows
 * that test's result. Each onResume refreshes subscription and server data and decides on an
 * update dialog, first from locally stored config and then from a remote fetch.
 */
package com.pridetro.iewlnggriw.ui.home

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.VpnService
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import com.pridetro.iewlnggriw.R
import com.pridetro.iewlnggriw.baselib.base.BaseActivity
import com.pridetro.iewlnggriw.databinding.ActivityMainBinding
import com.pridetro.iewlnggriw.dto.ERoutingMode
import com.pridetro.iewlnggriw.extension.toast
import com.pridetro.iewlnggriw.manager.ConfigManager
import com.pridetro.iewlnggriw.manager.RemoteConfigManager
import com.pridetro.iewlnggriw.manager.SubscriptionManager
import com.pridetro.iewlnggriw.serverMgr
import com.pridetro.iewlnggriw.service.V2RayServiceManager
import com.pridetro.iewlnggriw.ui.login.LoginActivity
import com.pridetro.iewlnggriw.ui.server.ServerListActivity
import com.pridetro.iewlnggriw.ui.settings.AboutUsActivity
import com.pridetro.iewlnggriw.ui.settings.WebviewActivity
import com.pridetro.iewlnggriw.utils.AnalyticsEvent
import com.pridetro.iewlnggriw.utils.Constant
import com.pridetro.iewlnggriw.utils.GvgvUtils
import com.pridetro.iewlnggriw.utils.MmkvManager
import com.pridetro.iewlnggriw.utils.Utils
import com.pridetro.iewlnggriw.viewmodel.MainActivityVM
import com.gyf.immersionbar.ImmersionBar
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity<ActivityMainBinding>() {
    /**
     * Scoped to this activity; its isRunning value decides whether startV2Ray connects or
     * disconnects, and its LiveData drives the button and the test result views.
     */
    private val viewModel: MainActivityVM by viewModels()

    val SERVER_LIST_REQUEST = 69633

    companion object {
        val TAG = "MainActivity"
    }

    /**
     * Launched only from the country row. ServerListActivity leaves its choice in MmkvManager, so
     * on SELECT_SERVER_RESULT the label is reread from storage. A running tunnel is restarted so
     * traffic moves to the new server; any other result code changes nothing.
     */
    private val someActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // 处理从intent启动的Activity的返回结果
            if (result.resultCode == ServerListActivity.SELECT_SERVER_RESULT) {
                val serverConfig = MmkvManager.decodeSelectServerConfig()

                mBinding.layoutHome.layoutSettings.tvCountry.text = serverConfig?.remarks

                // isRunning holds a nullable Boolean, so comparing with true treats a value that
                // was never set as not running.
                if (viewModel.isRunning.value == true) {
                    // 重新连接V2Ray
                    restartV2Ray()
                }
            }
        }

    /**
     * Receives the result of the system VPN consent screen; only RESULT_OK goes on to startV2Ray,
     * and a refusal leaves the connection state untouched.
     */
    private  val requestVpnPermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            startV2Ray()
        }
    }
    override fun getViewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun initEventAndData() {

        viewModel.activity = this
        viewModel.startListenBroadcast()

        mBinding.layoutHome.btnConnect.setOnClickListener {
            clickConnect()
        }

        ImmersionBar.with(this)
            .statusBarColor(android.R.color.holo_blue_light)
            .init()

        // With no server chosen yet the label falls back to an empty string.
        val serverConfig = MmkvManager.decodeSelectServerConfig()
        mBinding.layoutHome.layoutSettings.tvCountry.setText(serverConfig?.remarks ?: "")

        updateSubInfoToView()

        displayProxyMode()

        mBinding.layoutHome.ibMenu.setOnClickListener {
            if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                mBinding.drawerLayout.closeDrawer(GravityCompat.START)
            } else {
                mBinding.drawerLayout.openDrawer(GravityCompat.START);
            }
        }

        mBinding.navAboutUs.setOnClickListener {
            startActivity(Intent(this, AboutUsActivity::class.java))
        }

        mBinding.navPrivacyPolicy.setOnClickListener {
            startActivity(Intent(this, WebviewActivity::class.java)
                .putExtra(WebviewActivity.URL_EXTRA, Constant.Privacy_Policy)
                .putExtra(WebviewActivity.TITLE_EXTRA, getString(R.string.privacy_policy)))
        }

        mBinding.layoutHome.layoutSettings.rlSelectCountry.setOnClickListener {

            //没有获取到服务器列表，不允许去选择
            if (serverMgr.servers == null) {
                toast("获取服务器列表失败")
                return@setOnClickListener
            }

            val intent = Intent(this, ServerListActivity::class.java)
            someActivityResultLauncher.launch(intent)

        }

        mBinding.layoutHome.layoutSettings.rlProxyMode.setOnClickListener {
            showSelectPMDialog()
        }

        mBinding.layoutHome.layoutSettings.rlBuyCombo.setOnClickListener {
            Log.i(TAG, "点击套餐购买")
            showBuy2OfficialDialog()
        }

        mBinding.layoutHome.layoutSettings.rlAccessWebsite.setOnClickListener {
            Log.i(TAG, "联系我们")
            showCheckEmailDialog()
        }

        mBinding.layoutHome.layoutSettings.rlSwitchAccount.setOnClickListener {

            // Auth data, subscription info and the selected server are all cleared before
            // LoginActivity opens, and finish() removes this screen so Back cannot return to the
            // old account's home.
            MmkvManager.removeAuthDat()
            MmkvManager.removeSubInfo()
            MmkvManager.removeSelectServerConfig()

            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        val version = Utils.getVersion(this)
        mBinding.layoutHome.layoutSettings.tvVersion.setText(version)


        // Maps each VPN state to the button text. Only CONNECTED starts a ping test, showing
        // tvTesting until updateTestResultAction answers. DISCONNECT and CONNECT_FAILED hide any
        // earlier result, and other states leave the views as they are.
        val observer = Observer<MainActivityVM.VPNStatus> {
            when (it) {
                MainActivityVM.VPNStatus.CONNECTING -> {
                    mBinding.layoutHome.btnConnect.setText(R.string.connecting)
                }
                MainActivityVM.VPNStatus.DISCONNECT -> {
                    mBinding.layoutHome.btnConnect.setText(R.string.connect)
                    hideTestInfo()
                }
                MainActivityVM.VPNStatus.CONNECTED -> {
                    mBinding.layoutHome.btnConnect.setText(R.string.connected)
                    // 开启测试，显示Testing状态
                    mBinding.layoutHome.tvTesting.visibility = View.VISIBLE
                    viewModel.testCurrentServerRealPing()
                }
                MainActivityVM.VPNStatus.CONNECT_FAILED -> {
                    mBinding.layoutHome.btnConnect.setText(R.string.connect)
                    hideTestInfo()
                }
                else -> {

                }
            }
        }
        viewModel.vpnState.observe(this, observer)

        val observerUpdateTestAction = Observer<Pair<Long, String>>{
            // The first value of the pair is the measured delay in milliseconds; the second is
            // ignored here.
            val (time, _) = it
            mBinding.layoutHome.tvTesting.visibility = View.INVISIBLE

            val resultImgResId: Int
            var resultText: String
            // A delay of 123 shows "123ms" with the success icon; zero or a negative value shows
            // the error icon and a message asking the user to switch line and retry.
            if(time > 0) {
                // 显示检测结果对号
                resultImgResId = R.drawable.connect_success;

                resultText = String.format("%dms", time)
            } else {
                // 显示检测结果叉号
                resultImgResId = R.drawable.connect_error_24;
                resultText = "连接失败，请切换线路重试"
            }
            mBinding.layoutHome.tvTime.text = resultText
            mBinding.layoutHome.tvTime.visibility = View.VISIBLE
            mBinding.layoutHome.ivTestResult.setImageResource(resultImgResId)
            mBinding.layoutHome.ivTestResult.visibility = View.VISIBLE
        }
        viewModel.updateTestResultAction.observe(this, observerUpdateTestAction)
    }

    /**
     * INVISIBLE, not GONE, keeps the space these views take, so the layout around the connect
     * button does not shift.
     */
    private fun hideTestInfo() {
        mBinding.layoutHome.ivTestResult.visibility = View.INVISIBLE
        mBinding.layoutHome.tvTesting.visibility = View.INVISIBLE
        mBinding.layoutHome.tvTime.visibility = View.INVISIBLE
    }

    /**
     * Implicit ACTION_VIEW intent; startActivity throws ActivityNotFoundException if no installed
     * app can handle the URL.
     */
    private fun openBrowser(url: String) {
        val intent = Intent()
        intent.setAction("android.intent.action.VIEW")
        intent.setData(Uri.parse(url))
        startActivity(intent)
    }

    private fun clickConnect() {

        AnalyticsEvent.logEvent("click_connect");

        // VpnService.prepare returns null when this app already holds VPN consent; otherwise it
        // returns the system consent intent, whose answer arrives in requestVpnPermission.
        val intent = VpnService.prepare(this)
        if (intent == null) { // 表示已获得VPN权限
            startV2Ray()
        } else {
            requestVpnPermission.launch(intent)
        }
    }

    /**
     * Both buttons open one of the two download URLs from stored config. Because the dialog is not
     * cancelable and ignores outside touches, only a button tap closes it. checkUpdateDialog shows
     * it again on the next onResume while the stored config still asks for an update.
     */
    private fun showUpdateDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        val configInfo = MmkvManager.decodeConfigInfo()
        alertDialogBuilder.setTitle(configInfo?.update_title) // 设置提示框标题
        alertDialogBuilder.setMessage(configInfo?.update_content) // 设置提示框内容

        alertDialogBuilder.setNegativeButton("下载地址1") { dialog, _ ->
            // 当用户点击Negative按钮时打开浏览器并加载URL
            configInfo?.let { openBrowser(it.apk_url_1) }
            dialog.dismiss() // 关闭对话框
        }

        alertDialogBuilder.setPositiveButton("下载地址2") { dialog, _ ->
            // 当用户点击Positive按钮时打开浏览器并加载URL
            configInfo?.let { openBrowser(it.apk_url_2) }
            dialog.dismiss() // 关闭对话框
        }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false)

        alertDialog.show() // 显示提示框
    }

    private fun isTrafficWarn(total: Long, use: Long): Boolean {
        // Float ratio of used to total: total 100 and use 95 gives 0.95, which warns. With total 0
        // the division gives Infinity when use is positive, which warns, or NaN when use is 0, and
        // NaN > 0.9 is false.
        return (use * 1f / total > 0.9)
    }

    private fun updateSubInfoToView() {
        val subInfo = MmkvManager.decodeSubInfo()
        // expired_at is in seconds, hence the factor of 1000 for formatDate; a missing or zero
        // value leaves the text as laid out.
        var expiredAt = subInfo?.expired_at ?: 0L
        if (expiredAt != 0L) {

            mBinding.layoutHome.layoutSettings.tvExpireData.text =
                Utils.formatDate(expiredAt * 1000)

            // 过期时间为48小时内时，显示红色
            if (Utils.isWherter48Hours(expiredAt)) {
                // Colours only ever turn red here and are never reset; this method runs once, from
                // initEventAndData.
                mBinding.layoutHome.layoutSettings.tvExpireData.setTextColor(Color.RED)
            }
        }

        subInfo?.let {
            // Used traffic is upload plus download, compared against transfer_enable.
            val text = GvgvUtils.toTotalUsedGig(it.transfer_enable, it.u + it.d,this)
            mBinding.layoutHome.layoutSettings.tvFlow.text =  text
            // 如果剩余流量不足10%，则显示红色
            if (isTrafficWarn(it.transfer_enable, it.u + it.d)) {
                mBinding.layoutHome.layoutSettings.tvFlow.setTextColor(Color.RED)
            }
        }
    }

    /**
     * 连接或断开V2Ray
     */
    private fun startV2Ray() {

        // Acts as a toggle: a running service is stopped, otherwise a connection is started.
        if (viewModel.isRunning.value == true) {
            Utils.stopVService(this)
        } else{
            AnalyticsEvent.logEvent("start_v2ray");
            val serverConfig = MmkvManager.decodeSelectServerConfig()
            // Without a stored server nothing starts and the user sees no message; only an
            // analytics event records it.
            if(serverConfig == null) {
                AnalyticsEvent.logEvent("connect_config_null");
                return
            }
            V2RayServiceManager.startV2Ray(this)
        }
    }

    private fun restartV2Ray() {
        // Stops the tunnel, then after 500 ms calls startV2Ray on the main thread. startV2Ray
        // reads isRunning again, so a new connection starts only if the view model has reported
        // the stop by then.
        if (viewModel.isRunning.value == true) {
            Utils.stopVService(this)
        }

        val observable: Observable<Long> = Observable.timer(500, TimeUnit.MILLISECONDS)
        val observer = observable.observeOn(AndroidSchedulers.mainThread())

        observer.subscribe {
            startV2Ray()
        }
    }

    override fun onBackPressed() {
        // Sends the task to the background instead of finishing, so this activity and its view
        // model stay alive.
        moveTaskToBack(true)
    }

    override fun onResume() {
        // Runs on every return to the foreground, including after the server list, the browser and
        // the VPN consent screen.
        super.onResume()
        reloadInfo()
        getConfigInfo()
    }

    // 刷新用户的订阅信息、服务器信息
    private fun reloadInfo() {
        val authData = MmkvManager.decodeAuthData()
        SubscriptionManager.shared().fetchSubscriptInfo(authData) { subInfo, message ->
            if (subInfo != null) {
                // 更新服务器列表
                serverMgr.fetchServerData(subInfo.subscribe_url) {
                    if (it == true) {
                        val serverConfig = MmkvManager.decodeSelectServerConfig()
                        mBinding.layoutHome.layoutSettings.tvCountry.text = serverConfig?.remarks
                    }
                }
            }
        }
    }

    /**
     * Local config is checked first; the remote fetch runs only when no dialog was shown, so one
     * resume never stacks two update dialogs. After a successful fetch the check runs again
     * against the newly stored config.
     */
    private fun getConfigInfo() {

        // 先检测一次本地是否配置了更新
        val ret: Boolean = checkUpdateDialog()

        // 本地未触发更新时请求新的配置信息
        if (!ret) {
            RemoteConfigManager.fetchRemoteConfig1 {
                if (it) {
                    // 判断是否需要在检测一次升级
                    checkUpdateDialog()
                }
            }
        }
    }

    private fun checkUpdateDialog(): Boolean {
        // 检测是否需要升级对话框显示
        val updateInfo = MmkvManager.decodeConfigInfo()
        // The dialog needs stored config, is_update equal to the string "1", and
        // Utils.compareVersion returning true for this app against the config's version; the
        // return value reports whether it was shown.
        if (updateInfo == null || updateInfo.is_update != "1" || !Utils.compareVersion(
                this,
                updateInfo.version
            )
        ) {
            return false
        }

        showUpdateDialog()
        return true
    }

    /**
     * Each choice saves the routing mode through ConfigManager and refreshes the label before
     * closing.
     */
    private fun showSelectPMDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.layout_select_proxy_mode_dialog)

        val tvGlobalProxy = dialog.findViewById<TextView>(R.id.tv_global_proxy)
        val tvPacProxy = dialog.findViewById<TextView>(R.id.tv_pac_proxy)
        tvGlobalProxy.setOnClickListener {
            ConfigManager.encodeRoutMode(ERoutingMode.GLOBAL_PROXY)
            displayProxyMode()
            dialog.dismiss()
        }
        tvPacProxy.setOnClickListener {
            ConfigManager.encodeRoutMode(ERoutingMode.BYPASS_MAINLAND)
            displayProxyMode()
            dialog.dismiss()
        }

        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val lp = dialog.window?.attributes
        // The dialog takes 80% of the screen width, so 1080 pixels gives 864. The attributes are
        // applied before show().
        lp?.width = (displayMetrics.widthPixels * 0.8).toInt()
        dialog.window?.attributes = lp
        dialog.show()
    }

    /**
     * Any stored value other than GLOBAL_PROXY's is labelled as smart proxy, so BYPASS_MAINLAND
     * and an unset mode read the same.
     */
    private fun displayProxyMode() {
        val routeMode = ConfigManager.decodeRouteMode()
        mBinding.layoutHome.layoutSettings.tvProxyMode
            .setText(if (routeMode == ERoutingMode.GLOBAL_PROXY.value) "全局代理" else "智能代理")
    }

    private fun showBuy2OfficialDialog() {

        val configInfo = MmkvManager.decodeConfigInfo()
        // Each home page URL falls back to a built-in default when the config or its field is
        // null. Unlike the update dialog, this one can be dismissed.
        val url_1 = configInfo?.home_page_url ?: "https://www.vpn-home.example/"
        val url_2 = configInfo?.home_page_url2 ?: "https://www.vpn-home.example/"

        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("官方地址") // 设置提示框标题
        alertDialogBuilder.setMessage("防失联地址，点击下面按钮，打开官网") // 设置提示框内容

        alertDialogBuilder.setNegativeButton("官方地址1") { dialog, _ ->
            // 当用户点击Negative按钮时打开浏览器并加载URL
            openBrowser(url_1)
            dialog.dismiss() // 关闭对话框
        }

        alertDialogBuilder.setPositiveButton("官方地址2") { dialog, _ ->
            // 当用户点击Positive按钮时打开浏览器并加载URL
            openBrowser(url_2)
            dialog.dismiss() // 关闭对话框
        }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show() // 显示提示框
    }

    private fun showCheckEmailDialog() {
        val configInfo = MmkvManager.decodeConfigInfo()
        // A built-in address is used when the config has no email.
        var email = configInfo?.email ?: "support@vpn-home.example"

        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("联系我们") // 设置提示框标题
        alertDialogBuilder.setMessage(email) // 设置提示框内容

        alertDialogBuilder.setPositiveButton("复制") { dialog, _ ->
            // 当用户点击Positive按钮时关闭对话框
            //copy text to the clipboard
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The copied clip carries the plain-text label "Text" and exactly the address shown in
            // the dialog.
            val clip = ClipData.newPlainText("Text", email)
            clipboard.setPrimaryClip(clip)
            dialog.dismiss() // 关闭对话框
        }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show() // 显示提示框
    }
}
