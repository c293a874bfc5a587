package app.stabiliser

import android.os.Handler
import android.os.Looper

/**
 * Network events arrive in bursts while a connection settles. Each family's listener is told once,
 * when no event of its family has arrived for [delayMillis].
 */
class NetworkEventStabiliser(
    private val handler: Handler = Handler(Looper.getMainLooper()),
    private val delayMillis: Long = STABILISATION_DELAY_MS
) {
    var listener: StabilisedEventListener? = null
    var wifiOnOffListener: StabilisedEventListener? = null
    var wifiConnectedListener: StabilisedEventListener? = null

    private val pending = NetworkEventType.values().associateWith { type ->
        Runnable { listenerFor(type)?.onStabilisedEvent() }
    }

    private fun listenerFor(type: NetworkEventType) = when (type) {
        NetworkEventType.CONNECTIVITY_CHANGE_UPDATED -> listener
        NetworkEventType.WIFI_ON_OFF_UPDATED -> wifiOnOffListener
        NetworkEventType.WIFI_CONNECTED_STATE_UPDATED -> wifiConnectedListener
    }

    fun publish(type: NetworkEventType) {
        val runnable = pending.getValue(type)
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, delayMillis)
    }

    companion object {
        const val STABILISATION_DELAY_MS = 2000L
    }
}
