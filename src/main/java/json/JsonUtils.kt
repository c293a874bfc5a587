package json

import app.connectivity.ConnectivityAssistantResult
import app.result.Converter
import org.json.JSONException
import org.json.JSONObject

/** JSON helpers; an instance converts the connectivity assistant's results to their broadcast JSON and back. */
class JsonUtils : Converter<ConnectivityAssistantResult, JSONObject> {

    fun mapToJson(result: ConnectivityAssistantResult): JSONObject = JSONObject().apply {
        put("priority", result.priority)
        put("result_code", result.resultCode)
        putIfNotNull(this, "android_intent_uri", result.androidIntentUri)
    }

    override fun serialise(item: ConnectivityAssistantResult) = mapToJson(item)

    override fun deserialise(item: JSONObject) =
        ConnectivityAssistantResult.Parser.parse(item.toString()) ?: throw JSONException("Not an assistant result: $item")

    companion object {
        @JvmStatic
        fun getLong(key: String, json: JSONObject): Long? = if (json.has(key) && !json.isNull(key)) json.getLong(key) else null

        @JvmStatic
        fun getInt(key: String, json: JSONObject): Int? = if (json.has(key) && !json.isNull(key)) json.getInt(key) else null

        /** The value under [key] as a Float, or null when it is missing or not a number. */
        @JvmStatic
        fun floatOrNull(key: String, json: JSONObject): Float? =
            if (json.has(key) && !json.isNull(key)) json.optDouble(key).takeUnless { it.isNaN() }?.toFloat() else null

        /** Puts the value only when it is not null, so the key is left out otherwise. */
        @JvmStatic
        fun putIfNotNull(json: JSONObject, key: String, value: Any?) {
            if (value != null) {
                json.put(key, value)
            }
        }

        /** Puts the value, leaving the key out where org.json refuses it (a NaN or infinite number). */
        @JvmStatic
        fun safePut(json: JSONObject, key: String, value: Any?) {
            try {
                json.put(key, value)
            } catch (e: JSONException) {
            }
        }

        @JvmStatic
        fun putOptionalLong(json: JSONObject, key: String, value: Long?) = putIfNotNull(json, key, value)

        @JvmStatic
        fun optStringOrNull(key: String, json: JSONObject): String? = if (json.isNull(key)) null else json.getString(key)

        @JvmStatic
        fun optIntOrNull(key: String, json: JSONObject): Int? = if (json.isNull(key)) null else json.getInt(key)

        @JvmStatic
        fun optLongOrNull(key: String, json: JSONObject): Long? = if (json.isNull(key)) null else json.getLong(key)

        @JvmStatic
        fun optDoubleOrNull(key: String, json: JSONObject): Double? = if (json.isNull(key)) null else json.getDouble(key)

        @JvmStatic
        fun getOptionalLong(key: String, json: JSONObject): Long? = optLongOrNull(key, json)

        @JvmStatic
        fun intOrNull(key: String, json: JSONObject): Int? = optIntOrNull(key, json)

        @JvmStatic
        fun longOrNull(key: String, json: JSONObject): Long? = optLongOrNull(key, json)

        @JvmStatic
        fun booleanOrNull(key: String, json: JSONObject): Boolean? = if (json.isNull(key)) null else json.getBoolean(key)
    }
}
