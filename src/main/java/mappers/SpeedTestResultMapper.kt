package mappers

import app.records.TestResultRecord
import app.result.TestResult
import job.JobResult
import measurement.LatencyResult
import measurement.UploadResult
import kotlin.math.roundToInt

/**
 * Gives the result of a speed-test job in the speed test's form, under the speed-test job's name
 * [jobName]: the ping's average round trip as its latency, and the upload's speed (kilobits per
 * second) with the bytes it moved.
 */
class SpeedTestResultMapper {

    fun map(jobName: String, result: JobResult): JobResult? = with(result) {
        when (this) {
            is TestResult -> LatencyResult(taskId, id, taskName, jobName, dataEndpoint, timeOfResult, avgRTT?.roundToInt())
            is TestResultRecord ->
                UploadResult(taskId, id, taskName, jobName, dataEndpoint, timeOfResult, throughput?.toLong() ?: 0L, transferredBytes ?: 0L)
            else -> null
        }
    }
}
