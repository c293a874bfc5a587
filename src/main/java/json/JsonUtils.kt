package json

import org.json.JSONObject

/**
 * Null-aware reads of JSON values.
 */
object JsonUtils {

    fun getLong(key: String, json: JSONObject): Long? = if (json.has(key) && !json.isNull(key)) json.getLong(key) else null

    fun getInt(key: String, json: JSONObject): Int? = if (json.has(key) && !json.isNull(key)) json.getInt(key) else null
}
