package com.pridetro.iewlnggriw.baselib.mvvm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver

/**
 * ViewModel基类, observes the lifecycle of the screen that holds it
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application), DefaultLifecycleObserver
