/*
 * Wraps the platform LocationManager. The first enabled provider, GPS before network, is asked for
 * repeating or single fixes on the main looper. Each fix goes to the one registered listener until
 * release.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper

/**
 * The device position from the platform's location providers: continuous updates or a single
 * fix, told to one listener.
 */
class LocationRepository(context: Context) : android.location.LocationListener {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Only one listener is kept; adding another replaces it.
     */
    private var listener: LocationListener? = null

    fun addListener(listener: LocationListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    fun startUpdates() {
        // When neither provider is enabled, nothing is requested and the listener hears nothing.
        provider()?.let {
            // Asks for updates about every 10 seconds, with no minimum distance.
            locationManager.requestLocationUpdates(it, UPDATE_INTERVAL_MS, 0f, this, Looper.getMainLooper())
        }
    }

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    fun requestLocation() {
        provider()?.let { locationManager.requestSingleUpdate(it, this, Looper.getMainLooper()) }
    }

    fun release() {
        locationManager.removeUpdates(this)
        listener = null
    }

    override fun onLocationChanged(location: Location) {
        listener?.onLocationChanged(location)
    }

    private fun provider(): String? =
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { locationManager.isProviderEnabled(it) }

    companion object {
        private const val UPDATE_INTERVAL_MS = 10_000L
    }
}
