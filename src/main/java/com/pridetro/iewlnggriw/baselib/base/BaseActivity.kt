/*
 * Base activity: it inflates the subclass's view binding, sets it as the content and only then
 * calls initEventAndData, so subclasses can use mBinding from that method on. It also offers a
 * blocking loading dialog.
 */
package com.pridetro.iewlnggriw.baselib.base

import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

/**
 * [FragmentActivity]基类
 */
abstract class BaseActivity<V : ViewBinding> : FragmentActivity() {

    /**
     *ViewBinding实例
     */
    protected lateinit var mBinding: V

    /**
     * Built on the first showLoading call; it is not cancelable, so only hideLoading closes it.
     */
    private val loadingDialog by lazy { ProgressDialog(this).apply { setCancelable(false) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = getViewBinding()
        setContentView(mBinding.root)
        initEventAndData()
    }

    protected abstract fun getViewBinding(): V

    /**
     * 初始化事件和数据
     */
    protected abstract fun initEventAndData()

    fun showLoading(message: String) {
        loadingDialog.setMessage(message)
        loadingDialog.show()
    }

    fun hideLoading() {
        loadingDialog.dismiss()
    }
}
