package q9

import job.JobResult

/**
 * Which trigger started the task a result belongs to.
 */
data class SchedulerInfoResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val triggerType: String
) : JobResult()
