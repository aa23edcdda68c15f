/*
 * Supplies an abstract fragment base that inflates a subclass-provided ViewBinding and runs setup
 * hooks in a fixed order. onAttach stores the context, casts it to BaseActivity and creates the
 * RxJava lifecycle manager that addSubscribe feeds. onCreateView builds the binding, and
 * onViewCreated then calls initPresenter, initViewModel, initEventAndData and initClickListener
 * before the superclass. EventBus registration is opt-in through isRegisterEventBus and lasts from
 * onStart to onStop.
 */
package com.pridetro.iewlnggriw.baselib.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.pridetro.iewlnggriw.baselib.utils.eventbus.EventBusUtil
import com.pridetro.iewlnggriw.baselib.utils.rx.RxJavaLifecycleManager
import io.reactivex.rxjava3.disposables.Disposable

/**
 * [Fragment]基类
 */
abstract class BaseFragment<V : ViewBinding> : Fragment(), IBaseView {

    protected lateinit var mContext: Context
    protected lateinit var mActivity: BaseActivity<*>

    /**
     *ViewBinding实例
     */
    protected lateinit var mBinding: V

    /**
     * RxJava生命周期管理者
     */
    protected lateinit var mRxJavaLifecycleManager: RxJavaLifecycleManager

    /**
     * LayoutInflater
     */
    protected lateinit var mInflater: LayoutInflater

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        // Throws ClassCastException if the host activity does not extend BaseActivity.
        mActivity = context as BaseActivity<*>
        // Recreated on each attach; addSubscribe needs onAttach to have run first, or the lateinit
        // access throws.
        mRxJavaLifecycleManager = RxJavaLifecycleManager(this)
    }


    /**
     * Inflate the layout for this fragment
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // mBinding stays uninitialized until here, so subclasses must not touch it before
        // onCreateView.
        mBinding = getViewBinding(inflater,container, savedInstanceState)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mInflater = onGetLayoutInflater(savedInstanceState)
        // The presenter and ViewModel hooks run before initEventAndData, so anything they set up
        // is already available there.
        initPresenter()
        initViewModel()
        initEventAndData()
        initClickListener()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 启动另一个Activity
     *
     * @param cls  [cls]
     */
    fun startActivitySample(cls: Class<*>) {
        startActivity(Intent(mContext, cls))
    }

    override fun onStart() {

        super.onStart()
        // Registration lasts only from onStart to onStop, so events posted while stopped are not
        // delivered here; isRegisterEventBus must return the same value at both points to keep
        // register and unregister paired.
        if (isRegisterEventBus()) {
            EventBusUtil.register(this)
        }
    }
    override fun onStop() {
        super.onStop()
        if (isRegisterEventBus()) {
            EventBusUtil.unregister(this)
        }
    }

    /**
     * 添加请求到容器中
     * 使用自带的生命周期管理销毁请求
     *
     * @param subscription [Disposable]
     */
    override fun addSubscribe(subscription: Disposable) {
        mRxJavaLifecycleManager.addDisposable(subscription)
    }

    protected abstract fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): V

    /**
     * 是否注册EventBus
     *
     * @return
     */
    protected open fun isRegisterEventBus(): Boolean {
        return false
    }

    /**
     * 初始化Presenter
     */
    protected open fun initPresenter() {}

    @Deprecated("")
    protected open fun removePresenter() {
    }

    /**
     * 初始化事件和数据
     */
    protected abstract fun initEventAndData()
    /**
     * 设置监听器
     */
    protected open fun initClickListener() {}
    /**
     * 初始化ViewModel
     */
    protected open fun initViewModel() {}

}
