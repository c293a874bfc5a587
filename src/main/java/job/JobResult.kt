package job

import org.json.JSONObject

/**
 * What a job reports: which task and job it came from, where it is sent and when it was made.
 */
abstract class JobResult {
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long

    /** Adds the result's own fields to [jsonObject]; a result with none adds nothing. */
    open fun putIntoJson(jsonObject: JSONObject) {}
}
