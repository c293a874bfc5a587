/*
 * Runs one of two jobs chosen by kind: 0 runs a wrapped Runnable for an h_2.a_2, and any other
 * value hands a location to a provider's listener.
 */
package device.util

import androidx.appcompat.app.h_2
import app.config3.DeviceLocation
import provider.LocationProvider

class DispatchRunnable(val kind: Int, val first: Any, val second: Any) :
    Runnable {
    override fun run() {
        if (kind == 0) {
            val executor = first as h_2.a_2
            try {
                (second as Runnable).run()
            } finally {
                // executor.a() sits in finally, so it is called even when the wrapped task throws.
                executor.a()
            }

            return
        }

        val provider = first as LocationProvider

        val deviceLocation = second as DeviceLocation
        val listener = provider.listener

        listener?.onLocationChanged(deviceLocation)
    }
}
