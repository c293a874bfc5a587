package app.icmp

import job.Endpoint

/**
 * Builds a task's jobs by their config names, from the builders the service locator registers per job type.
 * A name with no builder gives no job.
 */
class JobFactory(private val builders: Map<JobType, (taskName: String) -> Endpoint>) {

    fun createJob(jobName: String, taskName: String): Endpoint? =
        JobType.fromName(jobName)?.let { builders[it] }?.invoke(taskName)
}
