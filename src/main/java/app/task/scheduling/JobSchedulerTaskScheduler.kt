/*
 * Schedules a task through JobScheduler as one job with a fixed ID. LongRunningJobService runs it
 * no earlier than the task's start time and within three seconds after it. From Oreo on, the
 * serialised task record is attached as job extras. Unscheduling and stopping both cancel through
 * JobSchedulerHelper, whatever task is given.
 */
package app.task.scheduling

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.os.Build
import android.os.Bundle
import app.compat.JobInfoHelper
import app.compat.JobSchedulerHelper
import app.crash.CrashReporter
import app.device.DeviceSdk
import app.device.SdkApplication
import app.result.Converter
import app.sync.PipelineTaskRecord
import app.sync.Task
import app.sync.TaskScheduler
import com.raltatia.sdk.data.task.LongRunningJobService

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class JobSchedulerTaskScheduler(
    val deviceSdk: DeviceSdk,
    val jobScheduler: JobScheduler,
    val jobSchedulerTaskMapper: Converter<PipelineTaskRecord, Bundle>,
    val crashReporter: CrashReporter
) : TaskScheduler {

    @SuppressLint("NewApi")
    override fun schedule(task: Task, isScheduledAsExact: Boolean) {
        task.describe() + " Start job scheduling"

        // The context comes from casting this to JobSchedulerTaskScheduler2, so any other subclass
        // fails here with ClassCastException.
        val componentName = ComponentName(
            (this as JobSchedulerTaskScheduler2).context,
            LongRunningJobService::class.java
        )

        val taskRecord = PipelineTaskRecord(task)

        val bundle = jobSchedulerTaskMapper.serialise(taskRecord)

        val startTime: Long = task.output.startTime

        SdkApplication.getInstance().getDateTimeRepository()
        // The delay is clamped at 0. For example, a start 2000 ms ahead gives a minimum latency of
        // 2000 and a deadline of 5000. A past start gives no latency and a deadline of 3000.
        var delay = startTime - System.currentTimeMillis()

        if (delay < 0) {
            delay = 0
        }

        // remove any existing job before scheduling
        jobScheduler.cancel(1122115566)

        val builder: JobInfo.Builder = JobInfo.Builder(1122115566, componentName)

        if (delay > 0) builder.setMinimumLatency(delay)

        builder.setOverrideDeadline(delay + 3000)

        // The job is not kept across reboots.
        builder.setPersisted(false)

        if (deviceSdk.isAtLeastOreo()) {
            JobInfoHelper.putExtras(builder, bundle)
        }

        val jobSchedulerJobResponse: Int = jobScheduler.schedule(builder.build())
        task.describe()

        // A failed schedule is reported to the crash reporter, not thrown.
        if (jobSchedulerJobResponse == JobScheduler.RESULT_FAILURE) {
            crashReporter.report(
                "Error scheduling in base execution pipeline - " + jobSchedulerJobResponse
            )
        }
    }

    @Override override fun unschedule(task: Task) {
        JobSchedulerHelper.cancelJob(jobScheduler)
    }

    @Override override fun stop(task: Task) {
        JobSchedulerHelper.cancelJob(jobScheduler)
    }
}
