package measurement

import job.JobResult

/** A speed test's download result: its speed in kilobits per second, the time it was taken and the bytes moved. */
data class DownloadResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val speed: Long,
    val bytes: Long
) : JobResult() {
    val timestamp: Long get() = timeOfResult
}
