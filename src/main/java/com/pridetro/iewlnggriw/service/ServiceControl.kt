/*
 * Contract for starting, stopping and returning a service, and for protecting socket descriptors.
 */
package com.pridetro.iewlnggriw.service

import android.app.Service
import android.content.pm.PackageManager

interface ServiceControl {
    fun getService(): Service
    @Throws(PackageManager.NameNotFoundException::class) fun startService()
    fun stopService()
    fun vpnProtect(socket: Int): Boolean
}
