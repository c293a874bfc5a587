package app.result

import job.JobResult
import org.json.JSONObject

/**
 * Maps a job result to its JSON row and back; subclasses add their own fields to the common ones.
 */
abstract class BaseResultMapper<T : JobResult> {

    open fun map(input: T): JSONObject = JSONObject().apply {
        put("TASK_ID", input.taskId)
        put("JOB_ID", input.id)
        put("TASK_NAME", input.taskName)
        put("JOB_TYPE", input.jobType)
        put("DATA_ENDPOINT", input.dataEndpoint)
        put("TIME", input.timeOfResult)
    }

    abstract fun reverseMap(jsonObject: JSONObject): T

    data class BaseParts(val taskId: Long, val jobId: Long, val taskName: String, val taskType: String, val projectId: String, val timeMillis: Long)

    companion object {
        fun parseBaseParts(json: JSONObject) = BaseParts(
            json.getLong("TASK_ID"), json.getLong("JOB_ID"), json.getString("TASK_NAME"),
            json.getString("JOB_TYPE"), json.getString("DATA_ENDPOINT"), json.getLong("TIME")
        )
    }
}
