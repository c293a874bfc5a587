package common

import org.json.JSONObject

object JsonUtils {
    /** The value under [key] as a Long, or null when it is missing or null. */
    @JvmStatic
    fun getOptionalLong(key: String, json: JSONObject): Long? = if (json.isNull(key)) null else json.getLong(key)

    @JvmStatic
    fun putOptionalLong(json: JSONObject, key: String, value: Long?) {
        if (value != null) {
            json.put(key, value)
        }
    }
}
