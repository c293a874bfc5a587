package app.compat

import android.app.job.JobScheduler

object JobSchedulerHelper {
    /** The one job id every task's run is scheduled under. */
    const val PIPELINE_JOB_ID = 1122115566

    @JvmStatic
    fun cancelJob(jobScheduler: JobScheduler) {
        jobScheduler.cancel(PIPELINE_JOB_ID)
    }
}
