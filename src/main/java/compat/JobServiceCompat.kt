package compat

import android.app.job.JobParameters
import android.app.job.JobService

object JobServiceCompat {
    /** Tells the service its job is done and needs no retry. */
    @JvmStatic
    fun finishJob(service: JobService, params: JobParameters) {
        service.jobFinished(params, false)
    }
}
