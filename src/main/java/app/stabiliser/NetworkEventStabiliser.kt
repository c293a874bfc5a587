/*
 * Debounces network events per family on one Handler, by default the main looper's. publish
 * cancels that family's pending runnable and posts it again after delayMillis, so a burst of
 * events yields one callback after the last of them. The family's listener is looked up when the
 * runnable runs, not when the event is published.
 */
package app.stabiliser

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper

/**
 * Network events arrive in bursts while a connection settles. Each family's listener is told once,
 * when no event of its family has arrived for [delayMillis]. While a Wi-Fi on/off listener is set,
 * the Wi-Fi radio's state broadcasts are its events.
 */
class NetworkEventStabiliser(
    private val context: Context? = null,
    private val handler: Handler = Handler(Looper.getMainLooper()),
    private val delayMillis: Long = STABILISATION_DELAY_MS
) {
    var listener: StabilisedEventListener? = null
    var wifiConnectedListener: StabilisedEventListener? = null
    var cellularConnectedListener: StabilisedEventListener? = null
    var networkConnectedListener: StabilisedEventListener? = null

    private val wifiStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Feeds the broadcast into the same debounce as any other WIFI_ON_OFF_UPDATED event.
            publish(NetworkEventType.WIFI_ON_OFF_UPDATED)
        }
    }

    var wifiOnOffListener: StabilisedEventListener? = null
        set(value) {
            // It registers only on a change from null to non-null and unregisters only on a change
            // back to null, so swapping one listener for another keeps a single registration, and
            // with a null context nothing registers at all.
            val wasSet = field != null
            field = value
            if (value != null && !wasSet) {
                context?.registerReceiver(wifiStateReceiver, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION))
            } else if (value == null && wasSet) {
                context?.unregisterReceiver(wifiStateReceiver)
            }
        }

    /**
     * One Runnable is made per event type, once, so removeCallbacks finds the exact instance that
     * postDelayed queued.
     */
    private val pending = NetworkEventType.values().associateWith { type ->
        Runnable { listenerFor(type)?.onStabilisedEvent() }
    }

    /**
     * Read when the runnable runs, so a listener set or cleared during the delay takes effect; a
     * null listener drops the event.
     */
    private fun listenerFor(type: NetworkEventType) = when (type) {
        NetworkEventType.CONNECTIVITY_CHANGE_UPDATED -> listener
        NetworkEventType.WIFI_ON_OFF_UPDATED -> wifiOnOffListener
        NetworkEventType.WIFI_CONNECTED_STATE_UPDATED -> wifiConnectedListener
        NetworkEventType.CELLULAR_CONNECTED_STATE_UPDATED -> cellularConnectedListener
        NetworkEventType.NETWORK_CONNECTED_STATE_UPDATED -> networkConnectedListener
    }

    fun publish(type: NetworkEventType) {
        val runnable = pending.getValue(type)
        // With 2000 ms, events at 0, 500 and 1200 ms leave one run due at 3200 ms.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, delayMillis)
    }

    companion object {
        const val STABILISATION_DELAY_MS = 2000L
    }
}
