package db

import android.os.Handler
import android.os.Looper
import app.config3.DeviceLocation
import provider.LocationProvider
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device location the SDK's tasks and triggers use: the newest fix from [locationProvider].
 * Listeners hear of each new fix, and of a fix that no newer one followed within the config's expiry time.
 */
class LocationRepository(
    private val locationProvider: LocationProvider,
    private val configRepository: ConfigRepository
) : LocationProvider.Listener {

    interface LocationExpiredListener {
        fun onTrigger()
    }

    interface LocationImprovedListener {
        fun onDeviceLocationChanged(deviceLocation: DeviceLocation)
    }

    private val expiredListeners = CopyOnWriteArrayList<LocationExpiredListener>()
    private val improvedListeners = CopyOnWriteArrayList<LocationImprovedListener>()
    private val handler = Handler(Looper.getMainLooper())
    private val expiryCheck = Runnable { expiredListeners.forEach { it.onTrigger() } }

    @Volatile
    private var location: DeviceLocation? = null

    fun lastLocation(): DeviceLocation? = location

    /** The newest fix; before the first, a location with no provider at 0, 0. */
    fun getDeviceLocation(): DeviceLocation = location ?: DeviceLocation(0.0, 0.0, "", 0, 0, 0, 0.0, 0f, 0f, 0f, 0, false)

    fun start() {
        val config = configRepository.getConfig().measurementConfig.locationConfig
        locationProvider.listener = this
        locationProvider.start(config.requestIntervalMs, config.passiveOnly)
    }

    fun stop() {
        locationProvider.stop()
        locationProvider.listener = null
        handler.removeCallbacks(expiryCheck)
    }

    override fun onLocationChanged(deviceLocation: DeviceLocation) {
        location = deviceLocation
        improvedListeners.forEach { it.onDeviceLocationChanged(deviceLocation) }
        handler.removeCallbacks(expiryCheck)
        handler.postDelayed(expiryCheck, configRepository.getConfig().measurementConfig.locationConfig.expiryTimeSeconds * 1000)
    }

    fun hasLocationExpiredListener(listener: LocationExpiredListener) = expiredListeners.contains(listener)

    fun addLocationExpiredListener(listener: LocationExpiredListener) {
        expiredListeners.add(listener)
    }

    fun removeLocationExpiredListener(listener: LocationExpiredListener) {
        expiredListeners.remove(listener)
    }

    fun hasLocationImprovedListener(listener: LocationImprovedListener) = improvedListeners.contains(listener)

    fun addLocationImprovedListener(listener: LocationImprovedListener) {
        improvedListeners.add(listener)
    }

    fun removeLocationImprovedListener(listener: LocationImprovedListener) {
        improvedListeners.remove(listener)
    }
}
