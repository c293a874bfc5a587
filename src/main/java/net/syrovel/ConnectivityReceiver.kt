/*
 * Re-runs the owner's network-state handling on each connectivity broadcast, passing the owner's
 * stored service state.
 */
package net.syrovel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Re-evaluates [owner]'s network state when connectivity changes. */
class ConnectivityReceiver(private val owner: NetworkLiveData) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Ignores the intent's contents and reuses the service state last stored on owner.
        NetworkLiveData.handleServiceState(owner, owner.serviceState)
    }
}
