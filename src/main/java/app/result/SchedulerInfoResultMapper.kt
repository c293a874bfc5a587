/*
 * Converts scheduler info results to and from JSON, adding the trigger type under
 * JOB_RESULT_TRIGGER_TYPE to the base mapper's fields.
 */
package app.result

import org.json.JSONObject
import q9.SchedulerInfoResult

class SchedulerInfoResultMapper : BaseResultMapper<SchedulerInfoResult>() {

    override fun map(input: SchedulerInfoResult): JSONObject {
        val json = super.map(input)
        json.put("JOB_RESULT_TRIGGER_TYPE", input.triggerType)
        return json
    }

    override fun reverseMap(jsonObject: JSONObject): SchedulerInfoResult {
        return parseSchedulerInfoResult(jsonObject)
    }

    companion object {
        fun parseSchedulerInfoResult(jSONObject: JSONObject): SchedulerInfoResult {
            val baseParts = BaseResultMapper.parseBaseParts(jSONObject)
            // getString makes the trigger type required, so JSON without it throws JSONException.
            return SchedulerInfoResult(baseParts.taskId, baseParts.jobId, baseParts.taskName, baseParts.taskType, baseParts.projectId, baseParts.timeMillis, jSONObject.getString("JOB_RESULT_TRIGGER_TYPE"))
        }
    }
}
