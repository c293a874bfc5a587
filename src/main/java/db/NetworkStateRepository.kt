package db

import android.net.Network
import android.net.NetworkCapabilities
import app.config3.ConnectionState

/** The device's network state: active network, DNS, metering, Wi-Fi and cellular connection. */
interface NetworkStateRepository {
    fun addNetworkListener(listener: NetworkChangeListener)
    fun removeNetworkListener(listener: NetworkChangeListener)
    fun addWifiListener(listener: WifiChangeListener)
    fun removeWifiListener(listener: WifiChangeListener)
    fun getActiveNetworkType(): Int
    fun getRestrictBackgroundStatus(): Int?
    fun getDnsServers(): ArrayList<String>?
    fun getNetworkSubtype(): Int
    fun isMetered(): Boolean?
    fun isConnected(): Boolean
    fun getWifiInfo(): String
    fun getCellularState(): ConnectionState
    fun isWifiEnabled(): Boolean
    fun getWifiState(): ConnectionState

    /** The connected Wi-Fi network's name without quotes, null when there is none. */
    val ssid: String?

    interface NetworkChangeListener {
        fun onNetworkCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities)
    }

    interface WifiChangeListener {
        fun onNetworkChanged(network: Network)
    }
}
