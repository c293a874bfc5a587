package util

import android.location.Location

object LocationUtils {

    /** A location with coordinates in range, other than the 0,0 a missing fix reads as. */
    fun isValidLocation(location: Location): Boolean =
        location.latitude in -90.0..90.0 && location.longitude in -180.0..180.0 &&
                !(location.latitude == 0.0 && location.longitude == 0.0)
}
