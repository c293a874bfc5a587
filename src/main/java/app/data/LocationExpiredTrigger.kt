package app.data

import app.location.ServiceStateDetectorFactory
import app.sync.Task
import app.trigger.Trigger
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource
import db.LocationRepository

class LocationExpiredTrigger(
    locationRepository: LocationRepository,
    val locationValidator: ServiceStateDetectorFactory
) : LocationListenerBase(locationRepository), LocationRepository.LocationExpiredListener {

    private var callback: Trigger.Callback? = null
    private val trigger = TriggerSource.LOCATION_EXPIRED_TRIGGER
    private val triggerTypes = listOf(DeviceEvent.LOCATION_EXPIRED)

    override fun onTrigger() {
        notifyTrigger()
    }

    /**
     * A null callback detaches this trigger from the repository; a non-null callback attaches it.
     */
    override fun setCallback(callback: Trigger.Callback?) {
        this.callback = callback

        if (this.callback == null) {
            stopListening()
        } else {
            // Locking on the repository makes check-then-add atomic with stopListening, so this
            // trigger is never added twice.
            synchronized(locationRepository) {
                if (!locationRepository.hasLocationExpiredListener(this)) {
                    locationRepository.addLocationExpiredListener(this)
                }
            }
        }
    }

    /**
     * Only checks that the task's last location is still valid; distance plays no part here.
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

    override fun getCallback() = callback

    override fun getTrigger() = trigger

    override fun getTriggerTypes() = triggerTypes
}
