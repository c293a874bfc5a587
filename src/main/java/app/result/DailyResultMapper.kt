package app.result

import org.json.JSONObject

/** Maps the daily job's result, which has only the common fields. */
class DailyResultMapper(val mode: Int) : BaseResultMapper<PlainJobResult>() {

    override fun reverseMap(jsonObject: JSONObject): PlainJobResult =
        parseCommonFields(jsonObject).run { PlainJobResult(id, taskId, taskName, jobType, dataEndpoint, timeOfResult) }
}
