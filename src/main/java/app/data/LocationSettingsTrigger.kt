/*
 * Forwards location-settings changes to the trigger listener. Assigning a listener adds this
 * trigger to the settings repository, assigning null removes it, and each settings change calls
 * notifyListener.
 */
package app.data

import app.location.LocationEnabledState
import app.monitor.TriggerMonitor
import app.trigger2.DeviceEvent
import app.trigger2.TriggerDataSource
import app.trigger2.TriggerSource
import db.LocationSettingsRepository

class LocationSettingsTrigger(
    val locationSettingsRepository: LocationSettingsRepository
) : TriggerDataSource(), LocationSettingsRepository.LocationSettingsListener {

    override val triggerType = TriggerSource.LOCATION_SETTINGS_UPDATED_TRIGGER
    override val supportedEvents = listOf(
        DeviceEvent.LOCATION_ENABLED_MANDATORY,
        DeviceEvent.LOCATION_DISABLED_MANDATORY,
        DeviceEvent.LOCATION_ENABLED_OPTIONAL,
        DeviceEvent.LOCATION_DISABLED_OPTIONAL
    )

    override fun onLocationSettingsChanged(locationSettings: LocationEnabledState) {
        "Location enabled state changed to ${locationSettings.enabled}"
        notifyListener()
    }

    override var listener: TriggerMonitor.Listener? = null
        set(value) {
            field = value
            // Unlike the location triggers, add and remove are called without first asking the
            // repository whether this trigger is already registered.
            if (value == null) {
                locationSettingsRepository.removeLocationSettingsListener(this)
            } else {
                locationSettingsRepository.addLocationSettingsListener(this)
            }
        }
}
