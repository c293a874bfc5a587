package app.result

import org.json.JSONObject
import r9.ConnectionInfoFlusher

/** Maps the result of the job that flushes the connection info, which has only the common fields. */
class FlushConnectionInfoJobResultMapper(val connectionInfoFlusher: ConnectionInfoFlusher) : BaseResultMapper<PlainJobResult>() {

    override fun reverseMap(jsonObject: JSONObject): PlainJobResult =
        parseCommonFields(jsonObject).run { PlainJobResult(id, taskId, taskName, jobType, dataEndpoint, timeOfResult) }
}
