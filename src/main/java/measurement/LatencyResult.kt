package measurement

import job.JobResult

/** A speed test's latency result in milliseconds; null when no reply came. */
data class LatencyResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val latency: Int?
) : JobResult()
