package db

import app.location.LocationEnabledState

/** The device's location setting, and who is told when it changes. */
interface LocationSettingsRepository {
    fun settings(): LocationEnabledState
    fun addLocationSettingsListener(listener: LocationSettingsListener)
    fun removeLocationSettingsListener(listener: LocationSettingsListener)

    interface LocationSettingsListener {
        fun onLocationSettingsChanged(locationSettings: LocationEnabledState)
    }
}
