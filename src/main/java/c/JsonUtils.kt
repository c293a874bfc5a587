package c

import org.json.JSONObject

class JsonUtils {
    companion object {
        /** Puts the value only when it is not null, so the key is left out otherwise. */
        @JvmStatic
        fun putIfNotNull(json: JSONObject, key: String, value: Any?) {
            if (value != null) {
                json.put(key, value)
            }
        }

        @JvmStatic
        fun optStringOrNull(key: String, json: JSONObject): String? = if (json.isNull(key)) null else json.getString(key)

        @JvmStatic
        fun optIntOrNull(key: String, json: JSONObject): Int? = if (json.isNull(key)) null else json.getInt(key)

        @JvmStatic
        fun optLongOrNull(key: String, json: JSONObject): Long? = if (json.isNull(key)) null else json.getLong(key)
    }
}
