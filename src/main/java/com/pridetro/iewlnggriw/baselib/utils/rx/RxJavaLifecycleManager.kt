/*
 * Collects RxJava subscriptions and disposes them all when the owner is destroyed. It registers
 * itself on the owner's lifecycle when constructed, so no further call is needed.
 */
package com.pridetro.iewlnggriw.baselib.utils.rx

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Holds the owner's requests and disposes them when the owner is destroyed.
 */
class RxJavaLifecycleManager(owner: LifecycleOwner) : DefaultLifecycleObserver {
    private val disposables = CompositeDisposable()

    init {
        owner.lifecycle.addObserver(this)
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // clear disposes the held subscriptions but leaves the container usable.
        disposables.clear()
    }
}
