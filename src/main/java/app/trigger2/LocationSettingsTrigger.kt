/*
 * Decides a location-settings trigger from whether location is enabled in the data source's
 * repository. The mandatory types require location to be on or off respectively. Both optional
 * types fire regardless and never read the settings.
 */
package app.trigger2

import app.data.LocationSettingsTrigger as LocationSettingsDataSource
import app.sync.Task
import app.trigger.TriggerSource

class LocationSettingsTrigger(
    private val locationSettingsTriggerType: LocationSettingsTriggerType,
    private val dataSource: LocationSettingsDataSource,
) : TriggerSource(dataSource) {

    override val triggerType = locationSettingsTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        // The when has no else branch, so each new LocationSettingsTriggerType value must get its
        // own branch here.
        return when (locationSettingsTriggerType) {
            LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY -> {
                dataSource.locationSettingsRepository.settings().enabled
            }
            LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL -> true
            LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY -> {
                !dataSource.locationSettingsRepository.settings().enabled
            }
            LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL -> true
        }
    }
}
