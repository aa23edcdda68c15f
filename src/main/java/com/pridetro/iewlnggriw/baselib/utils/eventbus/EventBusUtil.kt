/*
 * Forwards registration and the posting of normal and sticky events to the default EventBus
 * instance, so every caller shares one bus.
 */
package com.pridetro.iewlnggriw.baselib.utils.eventbus

import org.greenrobot.eventbus.EventBus

/**
 * eventbus操作帮助类
 */
object EventBusUtil {

    /**
     * 注册
     *
     * @param subscriber
     */
    @JvmStatic
    fun register(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    /**
     * 注销
     *
     * @param subscriber
     */
    @JvmStatic
    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    /**
     * 发送普通事件
     *
     * @param event
     */
    fun sendEvent(event: Event<*>) {


        EventBus.getDefault().post(event)
    }

    /**
     * 发送黏性事件
     *
     * @param event
     */
    @JvmStatic
    fun sendStickyEvent(event: Event<*>) {
        // A sticky event stays cached by EventBus until removeStickyEvent is called with it, and
        // is delivered to subscribers that register later.
        EventBus.getDefault().postSticky(event)
    }

    /**
     * 移除黏性事件
     *
     * @param event
     */
    @JvmStatic
    fun removeStickyEvent(event: Event<*>) {
        EventBus.getDefault().removeStickyEvent(event)
    }
}
