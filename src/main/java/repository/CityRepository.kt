package repository

import android.location.Location
import android.util.Log
import model.City
import org.json.JSONArray
import java.io.IOException

/** The cities the coverage map can search, from the back end. Blocking: call it off the main thread. */
class CityRepository(private val api: CoverageApi) {

    /** The cities, or none while the back end can't be reached. */
    fun fetchCities(): ArrayList<City> {
        val json = try {
            JSONArray(String(api.get("/cities") ?: return ArrayList()))
        } catch (e: IOException) {
            Log.w(TAG, "no cities", e)
            return ArrayList()
        }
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

    companion object {
        private const val TAG = "CityRepository"
    }
}
