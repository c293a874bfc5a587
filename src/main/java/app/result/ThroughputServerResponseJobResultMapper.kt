/*
 * Writes a ThroughputResponse as the common fields plus each entry of the map TelemetryMapper(1)
 * builds for it, then two more values under the shared prefix. reverseMap rebuilds the response,
 * with absent keys giving null.
 */
package app.result

import app.connectivity.assistant.TelemetryMapper
import json.JsonUtils
import json.JsonUtils.Companion.optDoubleOrNull
import json.JsonUtils.Companion.optIntOrNull
import json.JsonUtils.Companion.optStringOrNull
import org.json.JSONObject
import results.ThroughputResponse

/** Maps a server-response job's result: the common fields, its telemetry map (THROUGHPUT_SERVER_RESPONSE_*) and the latency spread. */
open class ThroughputServerResponseJobResultMapper : BaseResultMapper<ThroughputResponse>() {

    /**
     * The telemetry map is cast to Map<*, *> and each key to String, so a non-String key would
     * throw ClassCastException.
     */
    override fun map(input: ThroughputResponse): JSONObject = super.map(input).apply {
        (TelemetryMapper(1).toMap(input) as Map<*, *>).forEach { (key, value) -> JsonUtils.safePut(this, key as String, value) }
        JsonUtils.putIfNotNull(this, PREFIX + "LATENCY_STD_DEV", input.bytesDown)
        JsonUtils.putIfNotNull(this, PREFIX + "MEDIAN_LATENCY", input.bytesUp)
    }

    override fun reverseMap(jsonObject: JSONObject): ThroughputResponse {
        val base = parseCommonFields(jsonObject)
        // The helpers add PREFIX, so double("AVG_JITTER") reads
        // THROUGHPUT_SERVER_RESPONSE_AVG_JITTER, the same constant the writes use.
        fun double(key: String) = optDoubleOrNull(PREFIX + key, jsonObject)
        fun int(key: String) = optIntOrNull(PREFIX + key, jsonObject)
        fun string(key: String) = optStringOrNull(PREFIX + key, jsonObject)
        // Arguments are positional in ThroughputResponse's constructor order; EVENTS alone is
        // required, read with getString.
        return ThroughputResponse(base.id, base.taskId, base.taskName, base.timeOfResult, base.dataEndpoint, base.jobType,
            double("AVG_JITTER"), double("LATENCY_STD_DEV"), double("MEDIAN_LATENCY"), double("AVG_LATENCY"), double("MAX_LATENCY"),
            double("MIN_LATENCY"), int("PACKETS_SENT"), int("PACKETS_LOST"), double("PACKETS_LOST_PERCENTAGE"), int("PACKETS_DISCARDED"),
            double("PACKETS_DISCARD_PERCENTAGE"), string("TEST_SERVER"), int("CONFIG_NUMBER_OF_PACKETS"), int("CONFIG_PACKET_SIZE"),
            int("CONFIG_PACKET_DELAY"), int("TEST_STATUS"), int("DNS_LOOKUP_TIME"), string("SENT_TIMES"), string("RECEIVED_TIMES"),
            string("RECEIVED_PACKETS"), jsonObject.getString(PREFIX + "EVENTS"))
    }

    companion object {
        /**
         * One constant for reads and writes keeps both directions on the same key names.
         */
        private const val PREFIX = "THROUGHPUT_SERVER_RESPONSE_"
    }
}
