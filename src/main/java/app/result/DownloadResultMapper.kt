package app.result

import measurement.DownloadResult
import org.json.JSONObject

/** Maps a speed test's download result to its JSON row and back: SPEED in kilobits per second, BYTES moved. */
class DownloadResultMapper : BaseResultMapper<DownloadResult>() {

    override fun map(input: DownloadResult): JSONObject = super.map(input).apply {
        put("SPEED", input.speed)
        put("BYTES", input.bytes)
    }

    override fun reverseMap(jsonObject: JSONObject): DownloadResult {
        val base = parseBaseParts(jsonObject)
        return DownloadResult(base.taskId, base.jobId, base.taskName, base.taskType, base.projectId, base.timeMillis,
            jsonObject.getLong("SPEED"), jsonObject.getLong("BYTES"))
    }
}
