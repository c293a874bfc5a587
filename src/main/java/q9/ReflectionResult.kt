/*
 * A job result that records the app, SDK, database and Android versions and the report config's
 * identifiers and hash, next to a reflection string.
 */
package q9

import job.JobResult

data class ReflectionResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val appVersion: String,
    val sdkVersionCode: String,
    val dbVersionCode: Int,
    val androidReleaseName: String,
    val androidSdk: String,
    val clientVersionCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val reflection: String
) : JobResult() {
    /**
     * Another name for timeOfResult, so the two always read the same value.
     */
    val timeMillis: Long get() = timeOfResult
}
