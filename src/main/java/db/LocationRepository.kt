package db

import app.config3.DeviceLocation

/**
 * Passed through to tasks and their jobs; its members come with the code that implements it.
 */
interface LocationRepository {
    /** The device's last known location, or null when none is known. */
    fun lastLocation(): DeviceLocation?
}
