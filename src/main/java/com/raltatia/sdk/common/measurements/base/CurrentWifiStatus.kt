package com.raltatia.sdk.common.measurements.base

import android.net.wifi.WifiManager

/** The connected Wi-Fi network as the platform describes it, "" when there is none. */
class CurrentWifiStatus(private val wifiManager: WifiManager) {
    fun getStatus(): String = wifiManager.connectionInfo?.toString() ?: ""
}
