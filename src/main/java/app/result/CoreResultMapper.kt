/*
 * Writes a CORE result as the common fields plus its snapshot objects. reverseMap rebuilds a
 * CoreJobResult from the common fields and that array, and toSnapshotsResult builds on reverseMap,
 * reading typed parts out of each snapshot object.
 */
package app.result

import core.CoreJobResult
import measurement.SnapshotsResult
import org.json.JSONArray
import org.json.JSONObject

/** Maps a CORE result: its snapshots go under CORE_RESULT_ITEMS in order. */
class CoreResultMapper(val throughputResultMapper: ThroughputResultMapper) : BaseResultMapper<CoreJobResult>() {

    override fun map(input: CoreJobResult): JSONObject = super.map(input).apply {
        put("CORE_RESULT_ITEMS", JSONArray(input.coreResultItems))
    }

    override fun reverseMap(jsonObject: JSONObject): CoreJobResult {
        val base = parseCommonFields(jsonObject)
        // getJSONArray throws when the array is absent; items keep array order.
        val items = jsonObject.getJSONArray("CORE_RESULT_ITEMS").let { array -> List(array.length()) { array.getJSONObject(it) } }
        return CoreJobResult(base.id, base.taskId, base.taskName, base.jobType, base.dataEndpoint, base.timeOfResult, items)
    }

    /** The CORE result in [jsonObject] as the speed test takes it: each snapshot's connection, cell, Wi-Fi and location from its telemetry fields. */
    fun toSnapshotsResult(jsonObject: JSONObject): SnapshotsResult = reverseMap(jsonObject).run {
        // Once LATITUDE is present, LONGITUDE must be too, or getDouble throws.
        SnapshotsResult(taskId, id, taskName, jobType, dataEndpoint, timeOfResult, coreResultItems.map { item ->
            fun int(key: String) = if (item.has(key)) item.getInt(key) else null
            // No _id gives 0, and a missing NETWORK_CONNECTION_TYPE defaults to -1, meaning no
            // connection. The cell uses the first id present in LTE, GSM, WCDMA order: only
            // GSM_CID 1234 gives cell 1234, and none gives no cell.
            SnapshotsResult.Snapshot(item.optInt("_id"), SnapshotsResult.Connection(item.optInt("NETWORK_CONNECTION_TYPE", -1) != -1),
                listOf("LTE_CI", "GSM_CID", "WCDMA_CID").firstNotNullOfOrNull(::int)?.let { SnapshotsResult.Cell(it, item.optString("NETWORK_NAME", null)) },
                if (item.has("WF_BSSID") || item.has("WF_IP")) SnapshotsResult.Wifi(int("WF_IP"), item.optString("WF_BSSID", null)) else null,
                if (item.has("LATITUDE")) SnapshotsResult.Location(item.getDouble("LATITUDE"), item.getDouble("LONGITUDE")) else null)
        })
    }
}
