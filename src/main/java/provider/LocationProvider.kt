package provider

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import app.config3.DeviceLocation
import app.device.BaseSdkApplication
import device.util.DispatchRunnable

/**
 * The SDK's source of device locations: the platform's location providers, each fix handed to
 * [listener] as a [DeviceLocation] on the main thread.
 */
class LocationProvider(private val serviceLocator: BaseSdkApplication) : android.location.LocationListener {

    interface Listener {
        fun onLocationChanged(deviceLocation: DeviceLocation)
    }

    @Volatile
    var listener: Listener? = null

    private var locationManager: LocationManager? = null
    private val handler = Handler(Looper.getMainLooper())

    /** Without the location permission no fixes come. */
    @SuppressLint("MissingPermission")
    fun start(intervalMs: Long, passiveOnly: Boolean) {
        val locationManager = serviceLocator.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        this.locationManager = locationManager
        val providers = if (passiveOnly) listOf(LocationManager.PASSIVE_PROVIDER) else listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        try {
            providers.filter { locationManager.isProviderEnabled(it) }.forEach {
                locationManager.requestLocationUpdates(it, intervalMs, 0f, this, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
        }
    }

    fun stop() {
        locationManager?.removeUpdates(this)
    }

    @Suppress("DEPRECATION")
    override fun onLocationChanged(location: Location) {
        val deviceLocation = DeviceLocation(
            location.latitude, location.longitude, location.provider ?: "", location.elapsedRealtimeNanos / 1_000_000,
            serviceLocator.getDateTimeRepository().currentTimeMillis(), location.time, location.altitude, location.speed, location.bearing,
            location.accuracy, location.extras?.getInt("satellites") ?: 0, location.isFromMockProvider
        )
        handler.post(DispatchRunnable(1, this, deviceLocation))
    }
}
