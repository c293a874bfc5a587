package mapview

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/** A tap on a result marker shows its info window, the map's default. */
class MarkerClickListener : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean = false
}
