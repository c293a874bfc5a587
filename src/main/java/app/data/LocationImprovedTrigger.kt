package app.data

import app.sync.Task
import app.trigger.Trigger
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource
import app.config3.DeviceLocation
import app.location.ServiceStateDetectorFactory
import db.ConfigRepository
import db.LocationRepository
import android.location.Location

class LocationImprovedTrigger(
    locationRepository: LocationRepository,
    val locationValidator: ServiceStateDetectorFactory
) : LocationListenerBase(locationRepository),
    LocationRepository.LocationImprovedListener {

    private var callback: Trigger.Callback? = null
    private val trigger = TriggerSource.LOCATION_HAS_IMPROVED_TRIGGER
    private val triggerTypes = listOf(DeviceEvent.LOCATION_HAS_IMPROVED)

    /**
     * Unlike LocationExpiredTrigger, the check and the add/remove here are not synchronized.
     */
    override fun setCallback(callback: Trigger.Callback?) {
        this.callback = callback

        if (this.callback == null) {
            if (locationRepository.hasLocationImprovedListener(this)) {
                locationRepository.removeLocationImprovedListener(this)
            }
        } else {
            if (!locationRepository.hasLocationImprovedListener(this)) {
                locationRepository.addLocationImprovedListener(this)
            }
        }
    }

    /**
     * Eligible when the device has moved at least minDistanceMeters from the task's last location
     * and the device location is valid. For example, a move of 250 m with a minimum of 200 m
     * qualifies.
     */
    override fun isTaskEligible(task: Task): Boolean {
        val deviceLocation = locationRepository.getDeviceLocation()
        val taskLocation = task.lastLocation

        task.describe()

        deviceLocation.toString()
        taskLocation.toString()

        val results = FloatArray(1)

        Location.distanceBetween(
            taskLocation.latitude,
            taskLocation.longitude,
            deviceLocation.latitude,
            deviceLocation.longitude,
            results
        )

        // distanceBetween writes the distance in meters into results[0].
        val distanceDiffInMeters = results[0]

        val minDistanceFromLastLocal = (locationValidator.configRepository as ConfigRepository).getConfig().locationConfig.minDistanceMeters

        task.describe()

        val isEligible = distanceDiffInMeters >= minDistanceFromLastLocal && locationValidator.isLocationValid(deviceLocation)
        return isEligible
    }

    override fun onDeviceLocationChanged(deviceLocation: DeviceLocation) {
        notifyTrigger()
    }

    override fun getCallback() = callback

    override fun getTrigger() = trigger

    override fun getTriggerTypes() = triggerTypes
}
