package app.location

import androidx.lifecycle.Observer
import db.LocationSettingsRepository
import net.syrovel.LocationLiveData

/**
 * The location setting as [locationLiveData] follows it. The live data watches the providers only
 * while a listener is added; listeners are called on the main thread.
 */
class LiveLocationSettingsRepository(
    private val locationLiveData: LocationLiveData
) : LocationSettingsRepository {

    private val observers =
        HashMap<LocationSettingsRepository.LocationSettingsListener, Observer<LocationEnabledState>>()

    override fun settings(): LocationEnabledState =
        locationLiveData.value ?: LocationEnabledState(enabled = false)

    override fun addLocationSettingsListener(listener: LocationSettingsRepository.LocationSettingsListener) {
        val observer = Observer<LocationEnabledState> { listener.onLocationSettingsChanged(it) }
        synchronized(observers) { observers.put(listener, observer) }?.also { locationLiveData.removeListener(it) }
        locationLiveData.addListener(observer)
    }

    override fun removeLocationSettingsListener(listener: LocationSettingsRepository.LocationSettingsListener) {
        synchronized(observers) { observers.remove(listener) }?.also { locationLiveData.removeListener(it) }
    }
}
