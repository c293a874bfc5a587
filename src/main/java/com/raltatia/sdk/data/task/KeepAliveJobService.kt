package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import app.device.SdkApplication
import app.task.scheduling.KeepAliveRunnable

/**
 * Starts the SDK again with its stored API key when the system runs the keep-alive job.
 */
class KeepAliveJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        SdkApplication.getInstance().executor.execute(KeepAliveRunnable(this))
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
