package app.json

import org.json.JSONObject

/**
 * Optional values of a JSON object: null when the key is missing or null.
 */
object JsonUtils {
    fun intOrNull(key: String, json: JSONObject): Int? = if (json.isNull(key)) null else json.getInt(key)

    fun longOrNull(key: String, json: JSONObject): Long? = if (json.isNull(key)) null else json.getLong(key)

    fun floatOrNull(key: String, json: JSONObject): Float? = if (json.isNull(key)) null else json.getDouble(key).toFloat()

    fun booleanOrNull(key: String, json: JSONObject): Boolean? = if (json.isNull(key)) null else json.getBoolean(key)
}
