package listener

import androidx.lifecycle.Observer
import app.location.LocationEnabledState

/** Told when the device's location setting changes. */
interface LocationSettingsListener : Observer<LocationEnabledState> {
    fun onLocationSettingsStateChanged(state: LocationEnabledState)

    override fun onChanged(value: LocationEnabledState) = onLocationSettingsStateChanged(value)
}
