/*
 * Writes a download throughput result as the common fields plus every entry of the map
 * NetworkUtils.instance.toMap builds for it. reverseMap reads each field back with the opt
 * helpers, giving null when a key is absent.
 */
package app.result

import app.telemetry.NetworkUtils
import json.JsonUtils.Companion.optDoubleOrNull
import json.JsonUtils.Companion.optIntOrNull
import json.JsonUtils.Companion.optLongOrNull
import json.JsonUtils.Companion.optStringOrNull
import measurements.DownloadThroughputResult
import org.json.JSONObject

/** Maps a download throughput job's result: the common fields and its telemetry map (THROUGHPUT_DOWNLOAD_*). */
class ThroughputDownloadJobResultMapper : BaseResultMapper<DownloadThroughputResult>() {

    override fun map(input: DownloadThroughputResult): JSONObject = super.map(input).apply {
        NetworkUtils.instance.toMap(input).forEach { (key, value) -> put(key, value) }
    }

    override fun reverseMap(jsonObject: JSONObject): DownloadThroughputResult {
        val base = parseCommonFields(jsonObject)
        // The helpers add the prefix: int("TTFB") reads THROUGHPUT_DOWNLOAD_TTFB. SPEED,
        // SPEED_TEST_BYTES_ONLY and TEST_SIZE need double or long reads, so they spell out the
        // full key.
        fun string(key: String) = optStringOrNull("THROUGHPUT_DOWNLOAD_$key", jsonObject)
        fun int(key: String) = optIntOrNull("THROUGHPUT_DOWNLOAD_$key", jsonObject)
        // EVENTS is read with getString and must be present, or JSONException is thrown.
        return DownloadThroughputResult(base.id, base.taskId, base.taskName, base.timeOfResult, base.dataEndpoint, base.jobType,
            optDoubleOrNull("THROUGHPUT_DOWNLOAD_SPEED", jsonObject), optDoubleOrNull("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY", jsonObject),
            string("TEST_SERVER"), string("AWS_DIAGNOSTIC"), optLongOrNull("THROUGHPUT_DOWNLOAD_TEST_SIZE", jsonObject), int("TEST_STATUS"),
            int("DNS_LOOKUP_TIME"), int("TTFA"), int("TTFB"), string("AWS_EDGE_LOCATION"), string("AWS_X_CACHE"), string("TIMES"),
            string("CUMULATIVE_BYTES"), jsonObject.getString("THROUGHPUT_DOWNLOAD_EVENTS"))
    }
}
