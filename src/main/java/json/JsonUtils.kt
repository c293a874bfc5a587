package json

import org.json.JSONObject

class JsonUtils {
    companion object {
        @JvmStatic
        fun getLong(key: String, json: JSONObject): Long? = if (json.has(key) && !json.isNull(key)) json.getLong(key) else null

        @JvmStatic
        fun getInt(key: String, json: JSONObject): Int? = if (json.has(key) && !json.isNull(key)) json.getInt(key) else null

        /** The value under [key] as a Float, or null when it is missing or not a number. */
        @JvmStatic
        fun floatOrNull(key: String, json: JSONObject): Float? =
            if (json.has(key) && !json.isNull(key)) json.optDouble(key).takeUnless { it.isNaN() }?.toFloat() else null
    }
}
