package com.raltatia.sdk.data.task

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import app.device.SdkApplication
import app.task.scheduling.KeepAliveRunnable

/**
 * Starts the SDK again with its stored API key when the system runs the keep-alive job.
 */
class KeepAliveJobService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkApplication.getInstance().executor.execute(KeepAliveRunnable(this))
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false

    companion object {
        const val JOB_ID = 1122115567

        /** Schedules the keep-alive job, periodic at the platform's minimum interval, in place of any earlier one. */
        @JvmStatic
        fun schedule(context: Context) {
            val jobScheduler = context.getSystemService(JobScheduler::class.java) ?: return
            jobScheduler.cancel(JOB_ID)
            jobScheduler.schedule(JobInfo.Builder(JOB_ID, ComponentName(context, KeepAliveJobService::class.java))
                .setPeriodic(JobInfo.getMinPeriodMillis()).build())
        }
    }
}
