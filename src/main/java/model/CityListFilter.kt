package model

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/**
 * Holds the city list and picks the cities whose name starts with a query, nearest first.
 */
class CityListFilter(val cities: MutableList<City>) {

    fun filter(query: String, userLocation: LatLng): Collection<City> {
        val from = Location("").apply {
            latitude = userLocation.latitude
            longitude = userLocation.longitude
        }
        return cities.filter { it.name.lowercase().startsWith(query) }
            .sortedBy { it.location.distanceTo(from) }
    }
}
