/*
 * Receives location fixes; only fix delivery must be implemented, and the other methods do nothing
 * by default.
 */
package location

import android.content.Context
import android.location.Location

/** Told about location fixes from [LocationRepository]. */
interface LocationListener {
    fun onLocationChanged(newLocation: Location?)

    fun onPermissionGranted() {}

    fun startLocationUpdates(context: Context) {}

    fun stopLocationUpdates() {}
}
