/*
 * The VPN service that hosts the core. Creating it prepares the Go runtime and the core
 * environment and attaches it to V2RayServiceManager. Each start command starts the core, and a
 * revoke or a stop tears both down.
 */
package com.pridetro.iewlnggriw.service

import android.app.Service
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.pridetro.iewlnggriw.R
import com.pridetro.iewlnggriw.utils.Utils
import go.Seq
import libv2ray.Libv2ray
import java.net.InetAddress

/**
 * The VPN service: started by [V2RayServiceManager.startV2Ray], it runs the core and holds the
 * VPN interface while connected.
 */
class V2RayVpnService : VpnService(), ServiceControl {
    private var mInterface: ParcelFileDescriptor? = null

    override fun onCreate() {
        super.onCreate()
        // The Go binding gets the context before the core is set up.
        Seq.setContext(this)
        Libv2ray.initV2Env(Utils.userAssetPath(this))
        V2RayServiceManager.attach(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        V2RayServiceManager.startV2rayPoint()
        // Not sticky: the system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onRevoke() {
        // Android calls this when the VPN permission is taken away, for example when another VPN
        // starts.
        stopService()
    }

    override fun onDestroy() {
        super.onDestroy()
        V2RayServiceManager.detach()
    }

    override fun getService(): Service = this

    /// All traffic goes into the VPN interface; the core keeps its own sockets out with vpnProtect
    override fun startService() {
        // Any earlier interface is closed before a new one replaces it.
        mInterface?.close()
        mInterface = Builder()
            .setSession(getString(R.string.app_name))
            .setMtu(1500)
            .addAddress(InetAddress.getByName("26.26.26.1"), 30)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .establish()
    }

    override fun stopService() {
        V2RayServiceManager.stopV2rayPoint()
        mInterface?.close()
        mInterface = null
        stopSelf()
    }

    override fun vpnProtect(socket: Int): Boolean = protect(socket)
}
