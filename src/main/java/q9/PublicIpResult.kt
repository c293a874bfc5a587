/*
 * A job result carrying the device's public IP and its local IPs, both nullable strings.
 */
package q9

import job.JobResult

data class PublicIpResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val publicIp: String?,
    val localIps: String?
) : JobResult()
