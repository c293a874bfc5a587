package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import app.device.SdkApplication
import app.telemetry.PipelineTaskBundleMapper

/**
 * Runs the task a JobSchedulerTaskScheduler job was scheduled for. The job carries the task only
 * from Oreo; before that every stored task is looked at again.
 */
class LongRunningJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val scheduler = SdkApplication.getInstance().taskScheduler()
        val extras = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) params.transientExtras else null
        if (extras != null && !extras.isEmpty) {
            scheduler.runTask(PipelineTaskBundleMapper.deserialise(extras).name)
        } else {
            scheduler.onTrigger(app.trigger2.TriggerSource.RESCHEDULE_TASK_COMMAND_TRIGGER)
        }
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
