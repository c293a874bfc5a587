package app.records

import job.JobResult

/** The result of an upload throughput job. */
data class TestResultRecord(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timeOfResult: Long,
    override val dataEndpoint: String,
    override val jobType: String,
    val throughput: Double?,
    val rate: Double?,
    val hostInfo: String?,
    val serverDate: Long?,
    val transferredBytes: Long?,
    val resultCode: Int?,
    val dnsLookupTime: Int?,
    val connectTime: Int?,
    val requestIds: String?,
    val cdnPop: String?,
    val samplingTimes: String?,
    val samplingCumulativeBytes: String?,
    val events: String
) : JobResult()
