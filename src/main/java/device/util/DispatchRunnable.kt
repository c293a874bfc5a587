package device.util

import app.config3.DeviceLocation
import provider.LocationProvider

class DispatchRunnable(val kind: Int, val first: Any, val second: Any) :
    Runnable {
    override fun run() {
        val provider = first as LocationProvider

        val deviceLocation = second as DeviceLocation
        val listener = provider.listener

        // With no listener set, the location is dropped.
        listener?.onLocationChanged(deviceLocation)
    }
}
