/*
 * Network callback that, on every capability change for a network with a known NetworkInfo, asks
 * NetworkLiveData to rebuild its UI state.
 */
package net.syrovel

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class NetworkCapabilitiesCallback(private val owner: NetworkLiveData) :
    ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        with(owner) {
            connectivityManager?.getNetworkInfo(network)
                ?.apply {
                    // NetworkInfo has no serviceState, so this reads the owner's cached field, and
                    // the NetworkInfo lookup only decides whether the update runs.
                    serviceState?.also { NetworkLiveData.handleServiceState(owner, it) }
                }
        }
    }
}
