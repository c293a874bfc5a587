/*
 * Registers itself with the network state repository whenever a new listener is added, and on each
 * capability change builds a snapshot with currentConnection. Under the listener lock it compares
 * that snapshot with the last one. Only when they differ does it store the new one and notify a
 * copy of the listeners. Removing the last listener clears the stored snapshot and unsubscribes.
 */
package app.data

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.connectivity.ConnectionRepository
import app.util2.AppUtils
import connection.SearchController
import db.NetworkStateRepository

/**
 * Follows the device's connection through the network state repository's capability changes,
 * while it has listeners, and tells them when the connection snapshot changes.
 */
class DeviceConnectionRepository(
    private val networkStateRepository: NetworkStateRepository,
    private val wifiManager: WifiManager?,
    private val telephonyManager: TelephonyManager?
) : ConnectionRepository, NetworkStateRepository.NetworkChangeListener {

    private val listeners = mutableListOf<ConnectionRepository.Listener>()
    private var lastConnection: SearchController? = null

    override fun addListener(listener: ConnectionRepository.Listener) {
        synchronized(listeners) {
            // A listener that is already present returns from addListener here, so it is not added
            // twice and does not subscribe the repository again.
            if (listeners.contains(listener)) return
            listeners.add(listener)
        }
        networkStateRepository.addNetworkListener(this)
    }

    override fun removeListener(listener: ConnectionRepository.Listener) {
        synchronized(listeners) {
            if (!listeners.remove(listener) || listeners.isNotEmpty()) return
            lastConnection = null
        }
        networkStateRepository.removeNetworkListener(this)
    }

    override fun onNetworkCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val connection = currentConnection()
        val toNotify = synchronized(listeners) {
            if (!AppUtils.isConnectionChanged(lastConnection, connection)) return
            lastConnection = connection
            listeners.toList()
        }
        // Listeners run on the copy, outside the lock, so a listener that adds or removes
        // listeners does not change the list being walked.
        toNotify.forEach { it.onConnectionChanged(connection) }
    }

    /** Type 0 is Wi-Fi (told apart by SSID), 1 cellular (told apart by subtype), -1 anything else. */
    @Suppress("DEPRECATION")
    fun currentConnection(): SearchController {
        // An active Wi-Fi network gives type 0 with the SSID as primary. A cellular one gives type
        // 1 with its subtype as text, such as "13", as secondary.
        val type = when (networkStateRepository.getActiveNetworkType()) {
            ConnectivityManager.TYPE_WIFI -> 0
            ConnectivityManager.TYPE_MOBILE -> 1
            else -> -1
        }
        return SearchController(
            type = type,
            key = telephonyManager?.networkOperator,
            flag = networkStateRepository.isConnected(),
            primary = if (type == 0) wifiManager?.connectionInfo?.ssid else null,
            secondary = if (type == 1) networkStateRepository.getNetworkSubtype().toString() else null
        )
    }
}
