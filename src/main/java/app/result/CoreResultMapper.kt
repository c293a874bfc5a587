package app.result

import core.CoreJobResult
import org.json.JSONArray
import org.json.JSONObject

/** Maps a CORE result: its snapshots go under CORE_RESULT_ITEMS in order. */
class CoreResultMapper(val throughputResultMapper: ThroughputResultMapper) : BaseResultMapper<CoreJobResult>() {

    override fun map(input: CoreJobResult): JSONObject = super.map(input).apply {
        put("CORE_RESULT_ITEMS", JSONArray(input.coreResultItems))
    }

    override fun reverseMap(jsonObject: JSONObject): CoreJobResult {
        val base = parseCommonFields(jsonObject)
        val items = jsonObject.getJSONArray("CORE_RESULT_ITEMS").let { array -> List(array.length()) { array.getJSONObject(it) } }
        return CoreJobResult(base.id, base.taskId, base.taskName, base.jobType, base.dataEndpoint, base.timeOfResult, items)
    }
}
