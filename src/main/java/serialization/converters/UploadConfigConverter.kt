/*
 * Converts lists of UploadConfig to and from a JSONArray of objects. url, http_method,
 * url_suffix_range and test_size are required, while timeout_ms and monitor_collection_rate_ms are
 * optional and get defaults. On a JSONException, serialise and deserialise report it to
 * crashReporter and return an empty array or an empty ArrayList, discarding any partial result.
 */
package serialization.converters

import app.config3.UploadConfig
import app.result.Converter
import json.JsonUtils
import app.crash.CrashReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import speedtest.TestSize

class UploadConfigConverter(val crashReporter: CrashReporter) : Converter<List<UploadConfig>, JSONArray> {

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(jsonObject: JSONObject): UploadConfig {
            val url = jsonObject.getString("url")
            val httpMethod = jsonObject.getString("http_method")
            // When JsonUtils.getOptionalLong yields null, the timeout defaults to 25000 ms and the
            // collection rate defaults to 0 below.
            val timeoutMs = JsonUtils.getOptionalLong("timeout_ms", jsonObject) ?: 25000L
            val urlSuffixRange = jsonObject.getInt("url_suffix_range")
            val collectionRateMs =
                JsonUtils.getOptionalLong("monitor_collection_rate_ms", jsonObject) ?: 0L
            // The stored int is mapped through TestSize.getTestSizeFromInt; toJson writes
            // numberValue back as the inverse of this mapping.
            val testSize = TestSize.getTestSizeFromInt(jsonObject.getInt("test_size"))

            return UploadConfig(
                url,
                httpMethod,
                timeoutMs,
                urlSuffixRange,
                collectionRateMs,
                testSize
            )
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toJson(config: UploadConfig): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("url", config.url)
            jsonObject.put("http_method", config.httpMethod)
            // Both optional fields are written through JsonUtils.putOptionalLong, which pairs with
            // the getOptionalLong reads in fromJson.
            JsonUtils.putOptionalLong(jsonObject, "timeout_ms", config.timeoutMs)
            jsonObject.put("url_suffix_range", config.urlSuffixRange)
            JsonUtils.putOptionalLong(
                jsonObject,
                "monitor_collection_rate_ms",
                config.monitorCollectionRateMs
            )
            jsonObject.put("test_size", config.testSize.numberValue)

            return jsonObject
        }
    }

    override fun serialise(input: List<UploadConfig>): JSONArray {
        // The try is used as an expression, so the value of whichever branch ends is what
        // serialise returns.
        return try {
            val jsonArray = JSONArray()
            for (config in input) {
                jsonArray.put(toJson(config))
            }
            jsonArray
        } catch (e: JSONException) {
            crashReporter.report(e)
            JSONArray()
        }
    }

    /**
     * Returns a mutable ArrayList; the error path returns a new empty one, never null.
     */
    override fun deserialise(input: JSONArray): ArrayList<UploadConfig> {
        return try {
            val configs = ArrayList<UploadConfig>()
            val size = input.length()
            if (size > 0) {
                var index = 0
                do {
                    // Throws JSONException for an element that is not an object, which ends the
                    // whole pass in the catch below.
                    val jsonObject = input.getJSONObject(index)
                    configs.add(fromJson(jsonObject))
                    index++
                } while (index < size)
            }
            configs
        } catch (e: JSONException) {
            crashReporter.report(e)
            ArrayList()
        }
    }
}
