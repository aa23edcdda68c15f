/*
 * Sets up MMKV storage when the process starts, and exposes the one shared ServerManager through
 * the top-level serverMgr property for screens to read.
 */
package com.pridetro.iewlnggriw

import android.app.Application
import com.pridetro.iewlnggriw.manager.ServerManager
import com.tencent.mmkv.MMKV

/**
 * The server list shared by the home and server list screens.
 */
val serverMgr: ServerManager
    get() = ServerManager.shared()

class GvApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Storage comes first: the screens and managers read it from their first line on.
        MMKV.initialize(this)
    }
}
