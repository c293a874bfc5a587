/*
 * Turns the location repository's expired-location callback into a trigger notification. Setting a
 * listener registers this trigger with LocationRepository, and each expiry callback reaches
 * onTrigger, which forwards to notifyListener. Setting it to null unregisters through
 * stopListening. Both paths lock on the repository, so the has-check and the add or remove run as
 * one step.
 */
package app.data

import app.location.ServiceStateDetectorFactory
import app.sync.Task
import app.monitor.TriggerMonitor
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource
import db.LocationRepository

class LocationExpiredTrigger(
    locationRepository: LocationRepository,
    val locationValidator: ServiceStateDetectorFactory
) : LocationListenerBase(locationRepository), LocationRepository.LocationExpiredListener {

    override val triggerType = TriggerSource.LOCATION_EXPIRED_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.LOCATION_EXPIRED)

    override fun onTrigger() {
        notifyListener()
    }

    /**
     * A null listener detaches this trigger from the repository; a non-null listener attaches it.
     */
    override var listener: TriggerMonitor.Listener? = null
        set(value) {
        field = value

        if (field == null) {
            stopListening()
        } else {
            synchronized(locationRepository) {
                if (!locationRepository.hasLocationExpiredListener(this)) {
                    locationRepository.addLocationExpiredListener(this)
                }
            }
        }
    }

    /**
     * A task qualifies only when its own last recorded location passes the validator; the current
     * device location is not read here.
     */
    override fun isTaskEligible(task: Task): Boolean {
        val deviceLocation = task.lastLocation
        return locationValidator.isLocationValid(deviceLocation)
    }

    fun stopListening() {
        synchronized(locationRepository) {
            if (locationRepository.hasLocationExpiredListener(this)) {
                locationRepository.removeLocationExpiredListener(this)
            }
        }
    }

}
