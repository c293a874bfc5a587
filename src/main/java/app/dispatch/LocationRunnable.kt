/*
 * Runnable whose non-zero kind initialises a location requester. It then either asks the
 * requester's location client for a new location or reports an error.
 */
package app.dispatch

import app.data.LocationRequester

class LocationRunnable(
    val owner: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                owner as ServiceHost
                throw NullPointerException()
            }
            else -> {
                val requester = owner as LocationRequester
                val isInitialised = requester.initialiser.initialise()
                if (isInitialised) {
                    requester.callbacks.notifyInitialised()
                }
                "Request new location. Is initialised: $isInitialised"
                // Callbacks are notified before the request is made, so listeners learn of
                // initialisation first. If initialisation fails, an error is reported and no
                // request is made.
                if (isInitialised) requester.locationClient.requestLocation()
                else requester.reportError("Cannot initialise for new location request")
                return
            }
        }
    }
}
