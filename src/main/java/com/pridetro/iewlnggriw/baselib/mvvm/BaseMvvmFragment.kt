package com.pridetro.iewlnggriw.baselib.mvvm

import androidx.viewbinding.ViewBinding
import com.pridetro.iewlnggriw.baselib.base.BaseFragment

/**
 * [Fragment]基类
 */
abstract class BaseMvvmFragment<V : ViewBinding, VM : BaseViewModel> : BaseFragment<V>() {


    protected lateinit var mViewModel: VM


    abstract fun getViewModel(): VM

    /**
     * 初始化ViewModel
     */
    override fun initViewModel() {
        super.initViewModel()
        mViewModel = getViewModel()
        // Runs in onViewCreated, so mViewModel is usable from initEventAndData on.
        lifecycle.addObserver(mViewModel)
    }
}
