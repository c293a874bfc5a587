/*
 * Registers a connectivity broadcast receiver only while a listener is attached, and forwards each
 * broadcast to onNetworkEvent.
 */
package datasource

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.data.NetworkDataSource
import app.monitor.TriggerMonitor
import app.stabiliser.NetworkEventStabiliser
import db.NetworkStateRepository

/** Network connection changes from the connectivity broadcast (before Nougat). */
class NetworkBroadcastDataSource(
    networkStateRepository: NetworkStateRepository,
    stateDebouncer: NetworkEventStabiliser,
    private val context: Context
) : NetworkDataSource(networkStateRepository, stateDebouncer) {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The intent's contents are ignored; onNetworkEvent decides what changed.
            onNetworkEvent()
        }
    }

    @Suppress("DEPRECATION")
    override var listener: TriggerMonitor.Listener? = null
        set(value) {
            // Registration follows only the unset-to-set and set-to-null transitions, so replacing
            // one listener with another keeps the single registration, and the receiver is never
            // registered twice.
            val wasSet = field != null
            field = value
            if (value != null && !wasSet) {
                context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            } else if (value == null && wasSet) {
                context.unregisterReceiver(receiver)
            }
        }
}
