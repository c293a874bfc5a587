/*
 * Writes an ICMP TestResult as the common fields plus one ICMP_ key per figure, and reads it back
 * with the opt helpers, so a key absent from the row returns as null. The key names in map and
 * reverseMap must agree for a field to survive a round trip.
 */
package app.result

import json.JsonUtils
import json.JsonUtils.Companion.optDoubleOrNull
import json.JsonUtils.Companion.optIntOrNull
import json.JsonUtils.Companion.optStringOrNull
import org.json.JSONObject

/** Maps an ICMP job's result: the ping figures, the traceroute path and the config they ran under; null figures are left out. */
open class IcmpJobResultMapper : BaseResultMapper<TestResult>() {

    override fun map(input: TestResult): JSONObject = super.map(input).apply {
        // Inside with, this is the result, so this@apply names the JSON object being filled.
        // events is non-null, so ICMP_EVENTS is always written.
        with(input) {
            // Integer figures and doubles such as the RTTs and the loss rate keep their types,
            // matching the int and double reads in reverseMap.
            listOf("ICMP_PACKET_SIZE" to packetSize, "ICMP_INTERVAL" to interval, "ICMP_TIMEOUT" to timeout, "ICMP_COUNT" to count,
                "ICMP_TEST_STATUS" to resultCode, "ICMP_SOURCE_AND_DESTINATION" to sourceAndDestination, "ICMP_MAX_RTT" to maxRTT,
                "ICMP_MIN_RTT" to minRTT, "ICMP_AVG_RTT" to avgRTT, "ICMP_PACKETS_SENT" to sendPktCnt, "ICMP_PACKETS_LOST" to lostPktCnt,
                "ICMP_PACKET_LOSS_RATE" to packetLossRate, "ICMP_TTL" to ttl, "ICMP_TRACEROUTE_STATUS" to traceCode,
                "ICMP_TRACEROUTE_PATH" to traceRoutePath, "ICMP_HOP_COUNT" to hopCount, "ICMP_EVENTS" to events,
                "ICMP_QUEUE_LENGTH" to queueLength, "ICMP_HOP_PACKET_COUNT" to hopPacketCount, "ICMP_MAX_HOPS" to maxHops,
                "ICMP_HOP_TIMEOUT" to hopTimeout, "ICMP_IP_MASK_LEVEL" to ipMaskLevel
            ).forEach { (key, value) -> JsonUtils.putIfNotNull(this@apply, key, value) }
        }
    }

    override fun reverseMap(jsonObject: JSONObject): TestResult {
        val base = parseCommonFields(jsonObject)
        return with(jsonObject) {
            // Arguments are positional in TestResult's constructor order, so a field added to
            // TestResult needs a key here and in map, in the same place. ICMP_EVENTS is read with
            // getString, so a row without it throws JSONException.
            TestResult(base.id, base.taskId, base.taskName, base.timeOfResult, base.dataEndpoint, base.jobType,
                optIntOrNull("ICMP_PACKET_SIZE", this), optIntOrNull("ICMP_INTERVAL", this), optIntOrNull("ICMP_TIMEOUT", this),
                optIntOrNull("ICMP_COUNT", this), optIntOrNull("ICMP_TEST_STATUS", this), optStringOrNull("ICMP_SOURCE_AND_DESTINATION", this),
                optDoubleOrNull("ICMP_MAX_RTT", this), optDoubleOrNull("ICMP_MIN_RTT", this), optDoubleOrNull("ICMP_AVG_RTT", this),
                optIntOrNull("ICMP_PACKETS_SENT", this), optIntOrNull("ICMP_PACKETS_LOST", this), optDoubleOrNull("ICMP_PACKET_LOSS_RATE", this),
                optIntOrNull("ICMP_TTL", this), optIntOrNull("ICMP_TRACEROUTE_STATUS", this), optStringOrNull("ICMP_TRACEROUTE_PATH", this),
                optIntOrNull("ICMP_HOP_COUNT", this), getString("ICMP_EVENTS"), optIntOrNull("ICMP_QUEUE_LENGTH", this),
                optIntOrNull("ICMP_HOP_PACKET_COUNT", this), optIntOrNull("ICMP_MAX_HOPS", this), optIntOrNull("ICMP_HOP_TIMEOUT", this),
                optIntOrNull("ICMP_IP_MASK_LEVEL", this))
        }
    }
}
