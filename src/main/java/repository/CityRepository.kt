package repository

import android.location.Location
import model.City
import org.json.JSONArray

/** The cities the coverage map can search, from the back end. Blocking: call it off the main thread. */
class CityRepository(private val api: CoverageApi) {

    fun fetchCities(): ArrayList<City> {
        val json = JSONArray(String(api.get("/cities") ?: return ArrayList()))
        val cities = ArrayList<City>()
        for (i in 0 until json.length()) {
            val city = json.getJSONObject(i)
            val location = Location("coverage").apply {
                latitude = city.getDouble("lat")
                longitude = city.getDouble("lng")
            }
            cities.add(City(city.getString("name"), city.getString("country"), location))
        }
        return cities
    }
}
