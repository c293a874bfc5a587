/*
 * Holds the latest ServiceState of one TelephonyManager, written by a PhoneStateListener that
 * start() registers and stop() unregisters. It stays null until the first callback.
 */
package telephony

import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager

/**
 * Follows the service state of one subscription while collection runs.
 */
@Suppress("DEPRECATION")
class TelephonyPhoneStateRepository(val telephonyManager: TelephonyManager?) {

    @Volatile
    var serviceState: ServiceState? = null

    private var listener: PhoneStateListener? = null

    /** Listens on the calling thread's looper. */
    fun start() {
        // Repeated start() calls register only once. With a null manager the listener is created
        // but never registered, so it is never called.
        if (listener == null) {
            listener = object : PhoneStateListener() {
                override fun onServiceStateChanged(state: ServiceState?) {
                    serviceState = state
                }
            }
            telephonyManager?.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE)
        }
    }

    fun stop() {
        listener?.let { telephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE) }
        listener = null
    }
}
