package app.data

import app.icmp.JobType
import app.telemetry.JobIdFactory
import db.PublicIpRepository
import job.Endpoint
import q9.PublicIpResult

/**
 * The PUBLIC_IP job: asks the public-IP store for the address the config's endpoint sees and the
 * device's local addresses, and reports them as a [PublicIpResult].
 */
class PublicIpJob(private val publicIpRepository: PublicIpRepository, jobIdFactory: JobIdFactory) : Endpoint(jobIdFactory) {

    override val jobType = JobType.PUBLIC_IP.name

    override fun runJob(taskId: Long, taskName: String, dataEndpoint: String, dataSendingEnabled: Boolean) {
        super.runJob(taskId, taskName, dataEndpoint, dataSendingEnabled)
        val result = PublicIpResult(taskId, jobId(), taskName, jobType, dataEndpoint, System.currentTimeMillis(),
            publicIpRepository.getPublicIp(), publicIpRepository.getLocalIpJson())
        jobListener?.onJobResult(jobType, result)
        finishJob(taskName, taskId)
    }
}
