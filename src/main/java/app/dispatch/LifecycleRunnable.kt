/*
 * Runnable that picks a lifecycle task by kind. Kind 1 completes a settable result with null, kind
 * 2 initialises a location requester, and larger kinds pass the owner to
 * AppLifecycleIntegration.a. The owner's runtime type must match the kind, or the cast throws.
 */
package app.dispatch

import app.data.LocationRequester
import io.sentry.android.core.AppLifecycleIntegration
import work.SettableResult

class LifecycleRunnable(
    val owner: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                owner as ServiceHost
                throw NullPointerException()
            }
            1 -> {
                (owner as SettableResult).set(null)
                return
            }
            2 -> {
                val requester = owner as LocationRequester
                // Notifying callbacks and calling onInitialised both happen only when initialise()
                // returns true. A false result leaves the requester untouched.
                val isInitialised = requester.initialiser.initialise()
                if (isInitialised) {
                    requester.callbacks.notifyInitialised()
                }
                "isInitialised: $isInitialised"
                if (isInitialised) requester.onInitialised()
                return
            }
            else -> {
                AppLifecycleIntegration.a(owner as AppLifecycleIntegration)
                return
            }
        }
    }
}
