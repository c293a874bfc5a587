/*
 * Writes an upload TestResultRecord as the common fields plus THROUGHPUT_UPLOAD_ keys, and
 * reverseMap rebuilds it, turning any absent key into null. Both directions list the same keys,
 * which must stay in step for a field to round-trip.
 */
package app.result

import app.records.TestResultRecord
import json.JsonUtils
import json.JsonUtils.Companion.optDoubleOrNull
import json.JsonUtils.Companion.optIntOrNull
import json.JsonUtils.Companion.optLongOrNull
import json.JsonUtils.Companion.optStringOrNull
import org.json.JSONObject

/** Maps an upload throughput job's result; null figures are left out. Built with mode 1 for the upload job, 0 inside the core mapper. */
class ThroughputResultMapper(val mode: Int) : BaseResultMapper<TestResultRecord>() {

    override fun map(input: TestResultRecord): JSONObject = super.map(input).apply {
        // Inside with, this is the record, so this@apply names the JSON object being filled.
        // events is non-null, so THROUGHPUT_UPLOAD_EVENTS is always written.
        with(input) {
            listOf("THROUGHPUT_UPLOAD_SPEED" to throughput, "THROUGHPUT_UPLOAD_RATE" to rate, "THROUGHPUT_UPLOAD_TEST_SERVER" to hostInfo,
                "THROUGHPUT_UPLOAD_SERVER_DATE" to serverDate, "THROUGHPUT_UPLOAD_TRANSFERRED_BYTES" to transferredBytes,
                "THROUGHPUT_UPLOAD_TEST_STATUS" to resultCode, "THROUGHPUT_UPLOAD_DNS_LOOKUP_TIME" to dnsLookupTime,
                "THROUGHPUT_UPLOAD_CONNECT_TIME" to connectTime, "THROUGHPUT_UPLOAD_REQUEST_IDS" to requestIds,
                "THROUGHPUT_UPLOAD_CDN_POP" to cdnPop, "THROUGHPUT_UPLOAD_TIMES" to samplingTimes,
                "THROUGHPUT_UPLOAD_CUMULATIVE_BYTES" to samplingCumulativeBytes, "THROUGHPUT_UPLOAD_EVENTS" to events
            ).forEach { (key, value) -> JsonUtils.putIfNotNull(this@apply, key, value) }
        }
    }

    override fun reverseMap(jsonObject: JSONObject): TestResultRecord {
        val base = parseCommonFields(jsonObject)
        return with(jsonObject) {
            // Arguments follow TestResultRecord's constructor order. Server date and transferred
            // bytes are read as longs, speed and rate as doubles, and status and timings as ints.
            // EVENTS uses getString, so a row lacking it throws JSONException instead of giving
            // null.
            TestResultRecord(base.id, base.taskId, base.taskName, base.timeOfResult, base.dataEndpoint, base.jobType,
                optDoubleOrNull("THROUGHPUT_UPLOAD_SPEED", this), optDoubleOrNull("THROUGHPUT_UPLOAD_RATE", this),
                optStringOrNull("THROUGHPUT_UPLOAD_TEST_SERVER", this), optLongOrNull("THROUGHPUT_UPLOAD_SERVER_DATE", this),
                optLongOrNull("THROUGHPUT_UPLOAD_TRANSFERRED_BYTES", this), optIntOrNull("THROUGHPUT_UPLOAD_TEST_STATUS", this),
                optIntOrNull("THROUGHPUT_UPLOAD_DNS_LOOKUP_TIME", this), optIntOrNull("THROUGHPUT_UPLOAD_CONNECT_TIME", this),
                optStringOrNull("THROUGHPUT_UPLOAD_REQUEST_IDS", this), optStringOrNull("THROUGHPUT_UPLOAD_CDN_POP", this),
                optStringOrNull("THROUGHPUT_UPLOAD_TIMES", this), optStringOrNull("THROUGHPUT_UPLOAD_CUMULATIVE_BYTES", this),
                getString("THROUGHPUT_UPLOAD_EVENTS"))
        }
    }
}
