package mapview

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/** The map and stats page's map, once it is ready. */
class DataSource(val context: Context) {

    var map: GoogleMap? = null

    companion object {
        /** Where the map opens before the first location fix. */
        @JvmField
        val DEFAULT_LOCATION = LatLng(51.5074, -0.1278)
    }
}
