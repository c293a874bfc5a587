package app.result

import json.JsonUtils
import json.JsonUtils.Companion.optDoubleOrNull
import json.JsonUtils.Companion.optIntOrNull
import json.JsonUtils.Companion.optStringOrNull
import org.json.JSONObject
import results.ThroughputResponse

/** Maps a server-response job's result under the names of what each field carries; null figures are left out. */
open class ThroughputServerResponseJobResultMapper : BaseResultMapper<ThroughputResponse>() {

    override fun map(input: ThroughputResponse): JSONObject = super.map(input).apply {
        with(input) {
            listOf("JITTER" to durationMs, "LATENCY_STD_DEV" to bytesDown, "MEDIAN_LATENCY" to bytesUp, "AVG_LATENCY" to timeStarted,
                "MAX_LATENCY" to timeEnd, "MIN_LATENCY" to downBlocks, "PACKETS_SENT" to upBlocks, "PACKETS_LOST" to downBlockSize,
                "PACKETS_LOST_PERCENTAGE" to upBlockSize, "PACKETS_OUT_OF_ORDER" to numConnections,
                "PACKETS_OUT_OF_ORDER_PERCENTAGE" to numThreads, "TEST_SERVER" to server, "CONFIG_NUMBER_OF_PACKETS" to port,
                "CONFIG_PACKET_SIZE" to statusCode, "CONFIG_PACKET_DELAY" to statusMsg, "TEST_STATUS" to timeMs,
                "DNS_LOOKUP_TIME" to clientIP, "SENT_TIMES" to pingJitter, "RECEIVED_TIMES" to pingLoss, "PACKET_SEQUENCE" to pingTime,
                "EVENTS" to event
            ).forEach { (key, value) -> JsonUtils.putIfNotNull(this@apply, PREFIX + key, value) }
        }
    }

    override fun reverseMap(jsonObject: JSONObject): ThroughputResponse {
        val base = parseCommonFields(jsonObject)
        fun double(key: String) = optDoubleOrNull(PREFIX + key, jsonObject)
        fun int(key: String) = optIntOrNull(PREFIX + key, jsonObject)
        fun string(key: String) = optStringOrNull(PREFIX + key, jsonObject)
        return ThroughputResponse(base.id, base.taskId, base.taskName, base.timeOfResult, base.dataEndpoint, base.jobType,
            double("JITTER"), double("LATENCY_STD_DEV"), double("MEDIAN_LATENCY"), double("AVG_LATENCY"), double("MAX_LATENCY"),
            double("MIN_LATENCY"), int("PACKETS_SENT"), int("PACKETS_LOST"), double("PACKETS_LOST_PERCENTAGE"), int("PACKETS_OUT_OF_ORDER"),
            double("PACKETS_OUT_OF_ORDER_PERCENTAGE"), string("TEST_SERVER"), int("CONFIG_NUMBER_OF_PACKETS"), int("CONFIG_PACKET_SIZE"),
            int("CONFIG_PACKET_DELAY"), int("TEST_STATUS"), int("DNS_LOOKUP_TIME"), string("SENT_TIMES"), string("RECEIVED_TIMES"),
            string("PACKET_SEQUENCE"), jsonObject.getString(PREFIX + "EVENTS"))
    }

    companion object {
        private const val PREFIX = "THROUGHPUT_SERVER_RESPONSE_"
    }
}
