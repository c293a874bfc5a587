/*
 * Converts lists of TestConfig to and from a JSONArray in which each element is an object with
 * nine snake_case keys. The companion's fromJson and toJson handle one object, and serialise and
 * deserialise loop over the whole list or array. Any JSONException is sent to crashReporter, and
 * the caller gets an empty array or list. One bad element therefore discards the entire result,
 * not just that entry.
 */
package serialization.converters

import app.config3.TestConfig
import app.result.Converter
import app.crash.CrashReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TestConfigConverter(val crashReporter: CrashReporter) : Converter<List<TestConfig>, JSONArray> {

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(jsonObject: JSONObject): TestConfig {
            // All nine keys are required. getInt and getString throw JSONException when a key is
            // missing, and getInt also throws when the value cannot be read as a number. A value
            // such as 3.7 is truncated to 3.
            val echoFactor = jsonObject.getInt("echo_factor")
            val localPort = jsonObject.getInt("local_port")
            val numberPacketsToSend = jsonObject.getInt("number_packets_to_send")
            val packetHeaderSizeBytes = jsonObject.getInt("packet_header_size_bytes")
            val payloadLengthBytes = jsonObject.getInt("payload_length_bytes")
            val remotePort = jsonObject.getInt("remote_port")
            val targetSendRateKbps = jsonObject.getInt("target_send_rate_kbps")
            val testName = jsonObject.getString("test_name")
            val url = jsonObject.getString("url")

            return TestConfig(
                echoFactor,
                localPort,
                numberPacketsToSend,
                packetHeaderSizeBytes,
                payloadLengthBytes,
                remotePort,
                targetSendRateKbps,
                testName,
                url
            )
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toJson(testConfig: TestConfig): JSONObject {
            // Writes the same nine keys that fromJson reads, so the output can be read back by
            // fromJson.
            val jsonObject = JSONObject()
            jsonObject.put("echo_factor", testConfig.echoFactor)
            jsonObject.put("local_port", testConfig.localPort)
            jsonObject.put("number_packets_to_send", testConfig.numberPacketsToSend)
            jsonObject.put("packet_header_size_bytes", testConfig.packetHeaderSizeBytes)
            jsonObject.put("payload_length_bytes", testConfig.payloadLengthBytes)
            jsonObject.put("remote_port", testConfig.remotePort)
            jsonObject.put("target_send_rate_kbps", testConfig.targetSendRateKbps)
            jsonObject.put("test_name", testConfig.testName)
            jsonObject.put("url", testConfig.url)

            return jsonObject
        }
    }

    /**
     * If toJson fails on any element, the elements already written are dropped and an empty array
     * is returned.
     */
    override fun serialise(input: List<TestConfig>): JSONArray {
        try {
            val jsonArray = JSONArray()
            input.forEach {
                jsonArray.put(toJson(it))
            }
            return jsonArray
        } catch (e: JSONException) {
            crashReporter.report(e)
            return JSONArray()
        }
    }

    override fun deserialise(input: JSONArray): List<TestConfig> {
        val configs: ArrayList<TestConfig>
        try {
            configs = ArrayList<TestConfig>()
            // The do-while loop, guarded by size > 0, visits indices 0 to size-1; a length of 3
            // gives 0, 1 and 2. An empty array skips the loop and yields an empty list.
            val size = input.length()
            if (size > 0) {
                var index = 0
                do {
                    // Throws JSONException if the element is not an object, for example a bare
                    // number.
                    val jsonObject = input.getJSONObject(index)
                    configs.add(
                        TestConfigConverter.fromJson(
                            jsonObject
                        )
                    )
                    index++
                } while (index < size)
            }
        } catch (e: JSONException) {
            crashReporter.report(e)
            // Returns an empty list even when earlier elements parsed successfully.
            return emptyList()
        }
        return configs
    }
}
