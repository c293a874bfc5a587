package app.location

import app.config3.DeviceLocation
import app.dispatch.DateTimeRepository
import db.ConfigRepository

/** Tells whether a location is recent enough to use: no older than the config's maxAgeMs. */
class ServiceStateDetectorFactory(val configRepository: ConfigRepository, private val dateTimeRepository: DateTimeRepository) {

    fun isLocationValid(deviceLocation: DeviceLocation?): Boolean {
        deviceLocation ?: return false
        val maxAgeMs = configRepository.getConfig().measurementConfig.locationConfig.maxAgeMs
        return deviceLocation.utcTime > 0 && dateTimeRepository.currentTimeMillis() - deviceLocation.utcTime <= maxAgeMs
    }
}
