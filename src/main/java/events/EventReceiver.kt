package events

import android.os.Bundle

/** Receives analytics events: their parameters and name. */
interface EventReceiver {
    fun logEvent(params: Bundle?, name: String?)
}
