package app.result

import measurement.UploadResult
import org.json.JSONObject

/** Maps a speed test's upload result to its JSON row and back: SPEED in kilobits per second, BYTES moved. */
class UploadResultMapper : BaseResultMapper<UploadResult>() {

    override fun map(input: UploadResult): JSONObject = super.map(input).apply {
        put("SPEED", input.speed)
        put("BYTES", input.bytes)
    }

    override fun reverseMap(jsonObject: JSONObject): UploadResult {
        val base = parseBaseParts(jsonObject)
        return UploadResult(base.taskId, base.jobId, base.taskName, base.taskType, base.projectId, base.timeMillis,
            jsonObject.getLong("SPEED"), jsonObject.getLong("BYTES"))
    }
}
