package app.result

import app.common.ErrorLogger
import json.JsonUtils
import measurement.LatencyResult
import org.json.JSONObject

/** Maps a speed test's latency result: LATENCY in milliseconds, left out when no reply came. */
class LatencyResultMapper(val errorLogger: ErrorLogger) : BaseResultMapper<LatencyResult>() {

    override fun map(input: LatencyResult): JSONObject = super.map(input).apply {
        JsonUtils.putIfNotNull(this, "LATENCY", input.latency)
    }

    override fun reverseMap(jsonObject: JSONObject): LatencyResult {
        val base = parseBaseParts(jsonObject)
        return LatencyResult(base.taskId, base.jobId, base.taskName, base.taskType, base.projectId, base.timeMillis,
            JsonUtils.optIntOrNull("LATENCY", jsonObject))
    }
}
