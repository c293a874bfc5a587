/*
 * Signals when the device location has improved enough for a task to run again. Setting a listener
 * subscribes this trigger to the repository's improved-location callbacks, and setting null
 * unsubscribes it. Each onDeviceLocationChanged callback calls notifyListener. isTaskEligible then
 * decides per task by comparing the task's stored location with the current device location.
 */
package app.data

import app.sync.Task
import app.monitor.TriggerMonitor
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

    override val triggerType = TriggerSource.LOCATION_HAS_IMPROVED_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.LOCATION_HAS_IMPROVED)

    override var listener: TriggerMonitor.Listener? = null
        set(value) {
        field = value

        // Unlike the expired-location trigger, the has-check and the add or remove run here
        // without locking the repository.
        if (field == null) {
            if (locationRepository.hasLocationImprovedListener(this)) {
                locationRepository.removeLocationImprovedListener(this)
            }
        } else {
            if (!locationRepository.hasLocationImprovedListener(this)) {
                locationRepository.addLocationImprovedListener(this)
            }
        }
    }

    override fun isTaskEligible(task: Task): Boolean {
        val deviceLocation = locationRepository.getDeviceLocation()
        // A task that has not run yet has no last location: any valid location counts as moved.
        val taskLocation = task.lastLocation ?: return locationValidator.isLocationValid(deviceLocation)

        task.describe()

        deviceLocation.toString()
        taskLocation.toString()

        val results = FloatArray(1)

        // distanceBetween writes the distance in meters into results[0]. For example, with
        // minDistanceMeters 100, a task 120 m from the device is eligible if the device location
        // is valid. At 80 m it is not eligible, and at exactly 100 m it is.
        Location.distanceBetween(
            taskLocation.latitude,
            taskLocation.longitude,
            deviceLocation.latitude,
            deviceLocation.longitude,
            results
        )

        val distanceDiffInMeters = results[0]

        val minDistanceFromLastLocal = locationValidator.configRepository.getConfig().measurementConfig.locationConfig.minDistanceMeters

        task.describe()

        val isEligible = distanceDiffInMeters >= minDistanceFromLastLocal && locationValidator.isLocationValid(deviceLocation)
        return isEligible
    }

    override fun onDeviceLocationChanged(deviceLocation: DeviceLocation) {
        notifyListener()
    }
}
