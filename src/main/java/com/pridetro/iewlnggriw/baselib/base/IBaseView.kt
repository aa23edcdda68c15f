/*
 * Lets a view take RxJava subscriptions from the code it drives.
 */
package com.pridetro.iewlnggriw.baselib.base

import io.reactivex.rxjava3.disposables.Disposable

interface IBaseView {
    fun addSubscribe(subscription: Disposable)
}
