package app.result

import job.JobResult

/** The result of a job that reports only that it ran: the common fields. */
data class PlainJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long
) : JobResult()
