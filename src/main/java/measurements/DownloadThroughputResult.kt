package measurements

import job.JobResult

/** The result of a download throughput job. */
data class DownloadThroughputResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timeOfResult: Long,
    override val dataEndpoint: String,
    override val jobType: String,
    val downloadSpeed: Double?,
    val downloadSpeedTestBytesOnly: Double?,
    val testServer: String?,
    val awsDiagnostic: String?,
    val testSize: Long?,
    val testStatus: Int?,
    val dnsLookupTime: Int?,
    val ttfa: Int?,
    val ttfb: Int?,
    val awsEdgeLocation: String?,
    val awsXCache: String?,
    val downloadTimes: String?,
    val cumulativeBytes: String?,
    val events: String
) : JobResult()
