/*
 * Converts a device location to and from a JSON string. serialise writes each field under its
 * property name, and deserialise reads them back with fixed defaults so that missing keys never
 * throw.
 */
package app.telemetry

import app.config3.DeviceLocation
import app.result.Converter
import json.JsonUtils
import org.json.JSONObject

object LocationJsonMapper :
    Converter<DeviceLocation, String> {

    override fun deserialise(serialisedItem: String): DeviceLocation {
        // A blank string becomes an empty object, so every field takes its default: for example,
        // provider becomes "saved" and the three time fields become -1.
        val jsonObject = if (serialisedItem.isBlank()) {
            JSONObject()
        } else {
            // Non-blank text that is not valid JSON throws JSONException here, and it is not
            // caught.
            JSONObject(serialisedItem)
        }

        // Other defaults are 0 for coordinates, altitude, speed, bearing, accuracy and
        // satelliteCount, and false for isFromMockProvider.
        return DeviceLocation(
            latitude = jsonObject.optDouble("latitude", 0.0),
            longitude = jsonObject.optDouble("longitude", 0.0),
            provider = jsonObject.optString("provider", "saved"),
            elapsedRealTimeMillis = jsonObject.optLong("elapsedRealTimeMillis", -1),
            receiveTime = jsonObject.optLong("receiveTime", -1),
            utcTime = jsonObject.optLong("utcTime", -1),
            altitude = jsonObject.optDouble("altitude", 0.0),
            speed = JsonUtils.floatOrNull("speed", jsonObject) ?: 0.0f,
            bearing = JsonUtils.floatOrNull("bearing", jsonObject) ?: 0.0f,
            accuracy = JsonUtils.floatOrNull("accuracy", jsonObject) ?: 0.0f,
            satelliteCount = jsonObject.optInt("satelliteCount", 0),
            isFromMockProvider = jsonObject.optBoolean("isFromMockProvider", false)
        )
    }

    /**
     * The keys written here match those read by deserialise, so its output can be parsed back by
     * the same object.
     */
    override fun serialise(itemToSerialise: DeviceLocation): String {
        val jsonObject = JSONObject()
        jsonObject.put("latitude", itemToSerialise.latitude)
        jsonObject.put("longitude", itemToSerialise.longitude)
        jsonObject.put("provider", itemToSerialise.provider)
        jsonObject.put("elapsedRealTimeMillis", itemToSerialise.elapsedRealTimeMillis)
        jsonObject.put("receiveTime", itemToSerialise.receiveTime)
        jsonObject.put("utcTime", itemToSerialise.utcTime)
        jsonObject.put("altitude", itemToSerialise.altitude)
        jsonObject.put("speed", itemToSerialise.speed)
        jsonObject.put("bearing", itemToSerialise.bearing)
        jsonObject.put("accuracy", itemToSerialise.accuracy)
        jsonObject.put("satelliteCount", itemToSerialise.satelliteCount)
        jsonObject.put("isFromMockProvider", itemToSerialise.isFromMockProvider)

        return jsonObject.toString()
    }

}
