/*
 * start builds a new platform source, registers this repository on it and starts updates. Each fix
 * becomes a DeviceLocation: it is stored, the expiry timer is rescheduled on the handler, then
 * improved listeners are told. stop releases the source and cancels the pending expiry. Both
 * listener lists are guarded by their own locks and copied before any listener is called.
 */
package app.location

import android.location.Location
import android.os.Handler
import android.os.Looper
import app.config3.DeviceLocation
import db.LocationRepository
import location.LocationListener
import location.LocationRepository as PlatformLocationSource

/**
 * Keeps the last fix from the platform's location providers while started: each new fix is told
 * to the improved listeners, and the expired listeners are told once it is older than the config's
 * expiryTimeSeconds without a newer one.
 */
class DeviceLocationRepository(
    private val newLocationSource: () -> PlatformLocationSource,
    private val locationValidator: ServiceStateDetectorFactory,
    private val handler: Handler = Handler(Looper.getMainLooper())
) : LocationRepository, LocationListener {

    private val expiredListeners = mutableListOf<LocationRepository.LocationExpiredListener>()
    private val improvedListeners = mutableListOf<LocationRepository.LocationImprovedListener>()

    /** Built at each start, on the host the SDK runs in then. */
    private var locationSource: PlatformLocationSource? = null

    /**
     * Written from the location callback and read from any thread. stop leaves it set, so
     * lastLocation still returns the old fix afterwards.
     */
    @Volatile
    private var lastLocation: DeviceLocation? = null

    /**
     * The list is copied under its lock and the listeners are called outside it, so a listener
     * that removes itself in onTrigger cannot disturb the loop. Runs on the handler's looper,
     * which is the main one by default.
     */
    private val expiry = Runnable {
        synchronized(expiredListeners) { expiredListeners.toList() }.forEach { it.onTrigger() }
    }

    override fun lastLocation(): DeviceLocation? = lastLocation

    /** The newest fix; before the first, a location with no provider at 0, 0. */
    override fun getDeviceLocation(): DeviceLocation = lastLocation ?: DeviceLocation(0.0, 0.0, "", 0, 0, 0, 0.0, 0f, 0f, 0f, 0, false)

    /**
     * stop must come before another start for the earlier source to be released.
     */
    override fun start() {
        locationSource = newLocationSource().also {
            it.addListener(this)
            it.startUpdates()
        }
    }

    override fun stop() {
        locationSource?.release()
        // Cancels any pending expiry, so expired listeners hear nothing after stop.
        handler.removeCallbacks(expiry)
    }

    override fun onLocationChanged(newLocation: Location?) {
        // A null fix is ignored; the last location and the timer are left unchanged.
        newLocation ?: return
        // Elapsed realtime goes from nanoseconds to milliseconds, e.g. 5_000_000_000 to 5000, and
        // the wall clock at receipt is stored alongside the fix's own time.
        val location = DeviceLocation(
            newLocation.latitude, newLocation.longitude, newLocation.provider.orEmpty(),
            newLocation.elapsedRealtimeNanos / 1_000_000, System.currentTimeMillis(), newLocation.time,
            newLocation.altitude, newLocation.speed, newLocation.bearing, newLocation.accuracy, 0, newLocation.isMock
        )
        lastLocation = location
        // The timer restarts from this fix, so expiry fires only after a whole expiryTimeSeconds
        // with no newer fix; 30 seconds gives a 30000 ms delay.
        handler.removeCallbacks(expiry)
        handler.postDelayed(expiry, locationValidator.configRepository.getConfig().measurementConfig.locationConfig.expiryTimeSeconds * 1000)
        // lastLocation is set before listeners run, so reading it inside the callback returns this
        // same fix.
        synchronized(improvedListeners) { improvedListeners.toList() }.forEach { it.onDeviceLocationChanged(location) }
    }

    override fun hasLocationExpiredListener(listener: LocationRepository.LocationExpiredListener) =
        synchronized(expiredListeners) { expiredListeners.contains(listener) }

    override fun addLocationExpiredListener(listener: LocationRepository.LocationExpiredListener) {
        synchronized(expiredListeners) { expiredListeners.add(listener) }
    }

    override fun removeLocationExpiredListener(listener: LocationRepository.LocationExpiredListener) {
        synchronized(expiredListeners) { expiredListeners.remove(listener) }
    }

    override fun hasLocationImprovedListener(listener: LocationRepository.LocationImprovedListener) =
        synchronized(improvedListeners) { improvedListeners.contains(listener) }

    override fun addLocationImprovedListener(listener: LocationRepository.LocationImprovedListener) {
        synchronized(improvedListeners) { improvedListeners.add(listener) }
    }

    override fun removeLocationImprovedListener(listener: LocationRepository.LocationImprovedListener) {
        synchronized(improvedListeners) { improvedListeners.remove(listener) }
    }
}
