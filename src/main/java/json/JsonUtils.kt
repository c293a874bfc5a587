package json

import org.json.JSONObject

class JsonUtils {
    companion object {
        /** The value under [key] as a Float, or null when it is missing or not a number. */
        @JvmStatic
        fun floatOrNull(key: String, json: JSONObject): Float? =
            if (json.has(key) && !json.isNull(key)) json.optDouble(key).takeUnless { it.isNaN() }?.toFloat() else null
    }
}
