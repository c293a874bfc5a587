package mappers

import app.records.TestResultRecord
import app.result.TestResult
import job.JobResult
import measurement.DownloadResult
import measurement.LatencyResult
import measurement.UploadResult
import measurements.DownloadThroughputResult
import kotlin.math.roundToInt

/**
 * Gives the result of a speed-test job in the speed test's form, under the speed-test job's name
 * [jobName]: the ping's average round trip as its latency, and the download's and upload's speed
 * (kilobits per second) with the bytes they moved.
 */
class SpeedTestResultMapper {

    fun map(jobName: String, result: JobResult): JobResult? = with(result) {
        when (this) {
            is TestResult -> LatencyResult(taskId, id, taskName, jobName, dataEndpoint, timeOfResult, avgRTT?.roundToInt())
            is DownloadThroughputResult ->
                DownloadResult(taskId, id, taskName, jobName, dataEndpoint, timeOfResult, downloadSpeed?.toLong() ?: 0L, testSize ?: 0L)
            is TestResultRecord ->
                UploadResult(taskId, id, taskName, jobName, dataEndpoint, timeOfResult, throughput?.toLong() ?: 0L, transferredBytes ?: 0L)
            else -> null
        }
    }
}
