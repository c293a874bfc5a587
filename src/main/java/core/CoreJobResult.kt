package core

import job.JobResult
import org.json.JSONObject

/** The result of a CORE job: the device's state as it recorded it, one item a snapshot, first the newest. */
data class CoreJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val coreResultItems: List<JSONObject>
) : JobResult()
