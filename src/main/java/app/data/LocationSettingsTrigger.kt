package app.data

import app.config3.LocationSettings
import app.trigger.Trigger
import app.trigger2.DeviceEvent
import app.trigger2.TriggerDataSource
import app.trigger2.TriggerSource
import db.LocationSettingsRepository

class LocationSettingsTrigger(
    val locationSettingsRepository: LocationSettingsRepository
) : TriggerDataSource(), LocationSettingsRepository.LocationSettingsListener {

    private var callback: Trigger.Callback? = null
    private val trigger = TriggerSource.LOCATION_SETTINGS_UPDATED_TRIGGER
    private val triggerTypes = listOf(
        DeviceEvent.LOCATION_ENABLED_MANDATORY,
        DeviceEvent.LOCATION_DISABLED_MANDATORY,
        DeviceEvent.LOCATION_ENABLED_OPTIONAL,
        DeviceEvent.LOCATION_DISABLED_OPTIONAL
    )

    /**
     * Notifies on every settings change; the enabled state is not checked before notifying.
     */
    override fun onLocationSettingsChanged(locationSettings: LocationSettings) {
        "Location enabled state changed to ${locationSettings.locationEnabled}"
        notifyTrigger()
    }

    /**
     * Passing null removes the listener. Adding does not check for an existing registration first.
     */
    override fun setCallback(callback: Trigger.Callback?) {
        this.callback = callback
        if (this.callback == null) {
            locationSettingsRepository.removeLocationSettingsListener(this)
        } else {
            locationSettingsRepository.addLocationSettingsListener(this)
        }
    }

    override fun getCallback() = callback

    override fun getTrigger() = trigger

    override fun getTriggerTypes() = triggerTypes
}
