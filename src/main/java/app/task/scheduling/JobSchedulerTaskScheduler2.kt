/*
 * Adds a stored Context to the JobScheduler-based task scheduler and passes every other dependency
 * straight to the JobSchedulerTaskScheduler superclass. TargetApi marks the class for API 21 and
 * above, where JobScheduler exists.
 */
package app.task.scheduling

import android.annotation.TargetApi
import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import app.device.DeviceSdk
import app.result.Converter
import app.crash.CrashReporter
import app.sync.PipelineTaskRecord
import android.os.Bundle

@TargetApi(21)
class JobSchedulerTaskScheduler2(context: Application,
                                 deviceSdk: DeviceSdk,
                                 jobScheduler: JobScheduler,
                                 jobSchedulerTaskMapper: Converter<PipelineTaskRecord, Bundle>,
                                 crashReporter: CrashReporter
) : JobSchedulerTaskScheduler(deviceSdk, jobScheduler, jobSchedulerTaskMapper, crashReporter) {
    val context : Context = context

}
