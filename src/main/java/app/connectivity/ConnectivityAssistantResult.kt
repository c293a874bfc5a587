/*
 * Holds the outcome of a connectivity assistant rule: a priority, a numeric result code and an
 * optional Android intent URI. The nested parser builds it from a JSON string and returns null for
 * null, blank or malformed input, so callers must handle a missing result.
 */
package app.connectivity

import org.json.JSONException
import org.json.JSONObject

data class ConnectivityAssistantResult
(
    val priority: Int,
    val resultCode: Int,
    val androidIntentUri: String?
) {

    object Parser {
        fun parse(jsonString: String?): ConnectivityAssistantResult? {
            // return null when null, empty or blank
            if (jsonString.isNullOrEmpty() || jsonString.isBlank()) {
                return null
            }

            try {
                val jsonObject = JSONObject(jsonString)
                // Priority is 100 when the key is missing, and optInt also falls back to 100 when
                // the value cannot be read as an int.
                val priority = jsonObject.optInt("priority", 100)
                // result_code is required: getInt throws JSONException when it is absent or not
                // numeric, and the catch then turns that into a null result.
                val resultCode = jsonObject.getInt("result_code")
                val intentUri = if (jsonObject.has("android_intent_uri")) {
                    jsonObject.getString("android_intent_uri")
                } else {
                    null
                }
                return ConnectivityAssistantResult(
                    priority = priority,
                    resultCode = resultCode,
                    androidIntentUri = intentUri
                )
            } catch (e: JSONException) {
                "Trying to parse invalid JSON: $jsonString"
            }
            // Reached only after a JSONException has been caught.
            return null
        }
    }
}
