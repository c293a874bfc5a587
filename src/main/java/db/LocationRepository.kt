package db

import app.config3.DeviceLocation

/**
 * The device's last location, with listeners told when a new location comes in (improved) and
 * when the last one grows too old (expired).
 */
interface LocationRepository {
    /** The device's last known location, or null when none is known. */
    fun lastLocation(): DeviceLocation?
    fun getDeviceLocation(): DeviceLocation
    fun start()
    fun stop()
    fun hasLocationExpiredListener(listener: LocationExpiredListener): Boolean
    fun addLocationExpiredListener(listener: LocationExpiredListener)
    fun removeLocationExpiredListener(listener: LocationExpiredListener)
    fun hasLocationImprovedListener(listener: LocationImprovedListener): Boolean
    fun addLocationImprovedListener(listener: LocationImprovedListener)
    fun removeLocationImprovedListener(listener: LocationImprovedListener)

    interface LocationExpiredListener {
        fun onTrigger()
    }

    interface LocationImprovedListener {
        fun onDeviceLocationChanged(deviceLocation: DeviceLocation)
    }
}
