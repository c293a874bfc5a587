/*
 * Publishes, as LiveData, whether any location provider is enabled. When the first observer
 * becomes active, it posts the current state and registers a receiver for provider-change
 * broadcasts. That receiver is given this object. The receiver is unregistered when the last
 * observer goes away.
 */
package net.syrovel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.location.LocationEnabledState

class LocationLiveData(
    val context: Application
) : LiveData<LocationEnabledState>() {

    val locationManager: LocationManager? =
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    val locationReceiver = LocationReceiver(this)

    @SuppressLint("NewApi")
    override fun onActive() {
        // The state is posted before registering, so a new observer gets a value even if no
        // broadcast ever arrives.
        postLocationSettings()
        val intentFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(
            locationReceiver,
            intentFilter
        )
    }

    fun postLocationSettings() {
        // A missing LocationManager counts every provider as off; any single enabled provider
        // makes enabled true.
        val gpsEnabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
        val networkEnabled =
            locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
        val passiveEnabled =
            locationManager?.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) ?: false

        LocationEnabledState(
            enabled = gpsEnabled || networkEnabled || passiveEnabled
        ).apply {
            // postValue may be called from any thread, and the value is delivered later on the
            // main thread.
            postValue(this)
        }
    }

    /**
     * observeForever needs no lifecycle owner, so each addListener must be paired with
     * removeListener or the receiver stays registered.
     */
    fun addListener(listener: Observer<LocationEnabledState>) = observeForever(listener)

    fun removeListener(listener: Observer<LocationEnabledState>) = removeObserver(listener)

    @SuppressLint("NewApi")
    override fun onInactive() {
        // LiveData calls this only after onActive, so the receiver being removed is the one
        // registered there.
        context.unregisterReceiver(locationReceiver)
    }
}
