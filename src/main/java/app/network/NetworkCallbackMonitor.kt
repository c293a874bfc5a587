/*
 * Shares a single ConnectivityManager callback between two listener lists, keeping it registered
 * while either list is non-empty. The callback passes every capability change to network
 * listeners, and keeps in wifiNetworks the networks last seen with Wi-Fi transport. Wi-Fi
 * listeners hear only when a network joins or leaves that set, through a capability change or a
 * loss. The lists and the set are guarded by the monitor's own lock, and listeners are called
 * outside it.
 */
package app.network

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import db.NetworkStateRepository

/**
 * Holds one network callback registered with the ConnectivityManager while any listener is added.
 * Wi-Fi listeners hear of Wi-Fi networks coming and going, network listeners of capability changes.
 */
class NetworkCallbackMonitor(private val connectivityManager: ConnectivityManager) {

    private val networkListeners = mutableListOf<NetworkStateRepository.NetworkChangeListener>()
    private val wifiListeners = mutableListOf<NetworkStateRepository.WifiChangeListener>()
    private val wifiNetworks = mutableSetOf<Network>()
    private var registered = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            val isWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            // Inside the callback object, this is the callback, so the label locks the same
            // monitor the @Synchronized methods hold. add and remove return true only when the set
            // changes, so a known Wi-Fi network reporting Wi-Fi again gives false.
            val wifiChanged = synchronized(this@NetworkCallbackMonitor) {
                if (isWifi) wifiNetworks.add(network) else wifiNetworks.remove(network)
            }
            // Listeners run on a copy taken under the lock, so one that adds or removes listeners
            // during its call changes no list being iterated.
            synchronized(this@NetworkCallbackMonitor) { networkListeners.toList() }
                .forEach { it.onNetworkCapabilitiesChanged(network, networkCapabilities) }
            if (wifiChanged) notifyWifi(network)
        }

        override fun onLost(network: Network) {
            if (synchronized(this@NetworkCallbackMonitor) { wifiNetworks.remove(network) }) {
                notifyWifi(network)
            }
        }
    }

    private fun notifyWifi(network: Network) {
        synchronized(this) { wifiListeners.toList() }.forEach { it.onNetworkChanged(network) }
    }

    @Synchronized
    fun addNetworkListener(listener: NetworkStateRepository.NetworkChangeListener) {
        if (!networkListeners.contains(listener)) networkListeners.add(listener)
        update()
    }

    @Synchronized
    fun removeNetworkListener(listener: NetworkStateRepository.NetworkChangeListener) {
        networkListeners.remove(listener)
        update()
    }

    @Synchronized
    fun addWifiListener(listener: NetworkStateRepository.WifiChangeListener) {
        if (!wifiListeners.contains(listener)) wifiListeners.add(listener)
        update()
    }

    @Synchronized
    fun removeWifiListener(listener: NetworkStateRepository.WifiChangeListener) {
        wifiListeners.remove(listener)
        update()
    }

    @SuppressLint("MissingPermission")
    private fun update() {
        val wanted = networkListeners.isNotEmpty() || wifiListeners.isNotEmpty()
        if (wanted) {
            // Asked at each change: the manager refuses a callback it holds, and takes it again once it
            // has dropped it (a test host's manager forgets its callbacks between tests).
            try {
                connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
            } catch (e: IllegalArgumentException) {
            }
            registered = true
        } else if (registered) {
            connectivityManager.unregisterNetworkCallback(callback)
            // No losses arrive once unregistered, so the set is emptied; otherwise a network left
            // in it would not count as new after re-registering.
            wifiNetworks.clear()
            registered = false
        }
    }
}
