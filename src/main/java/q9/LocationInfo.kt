package q9

import org.json.JSONObject

/**
 * Where a Wi-Fi scan was made.
 */
data class LocationInfo(val latitude: Double, val longitude: Double, val accuracy: Double, val time: Long) {

    fun toJson(): String = JSONObject()
        .put("latitude", latitude)
        .put("longitude", longitude)
        .put("accuracy", accuracy)
        .put("time", time)
        .toString()

    object WifiLocationParser {
        /** The location stored by [toJson], or null when none was stored. */
        fun parse(json: String?): LocationInfo? = json?.let {
            val obj = JSONObject(it)
            LocationInfo(obj.getDouble("latitude"), obj.getDouble("longitude"), obj.getDouble("accuracy"), obj.getLong("time"))
        }
    }
}
