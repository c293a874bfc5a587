package app.result

import job.JobResult
import org.json.JSONObject

/**
 * Maps a job result to its JSON row and back; subclasses add their own fields to the common ones.
 */
abstract class BaseResultMapper<T : JobResult> {

    open fun map(input: T): JSONObject = serializeJob(input)

    /** The common fields; [map] under the name the connectivity assistant's serializer overrides. */
    open fun serializeJob(input: T): JSONObject = JSONObject().apply {
        put("TASK_ID", input.taskId)
        put("JOB_ID", input.id)
        put("TASK_NAME", input.taskName)
        put("JOB_TYPE", input.jobType)
        put("DATA_ENDPOINT", input.dataEndpoint)
        put("TIME", input.timeOfResult)
    }

    /** Each mapper reads back through [reverseMap] or [deserialize]; each answers through the other. */
    open fun reverseMap(jsonObject: JSONObject): T = deserialize(jsonObject)

    open fun deserialize(input: JSONObject): T = reverseMap(input)

    data class BaseParts(val taskId: Long, val jobId: Long, val taskName: String, val taskType: String, val projectId: String, val timeMillis: Long)

    /** The same fields under the result's own names. */
    data class CommonFields(val id: Long, val taskId: Long, val taskName: String, val jobType: String, val dataEndpoint: String, val timeOfResult: Long)

    companion object {
        fun parseBaseParts(json: JSONObject) = BaseParts(
            json.getLong("TASK_ID"), json.getLong("JOB_ID"), json.getString("TASK_NAME"),
            json.getString("JOB_TYPE"), json.getString("DATA_ENDPOINT"), json.getLong("TIME")
        )

        fun parseCommonFields(json: JSONObject) =
            parseBaseParts(json).run { CommonFields(jobId, taskId, taskName, taskType, projectId, timeMillis) }
    }
}
