/*
 * Schedules and cancels task runs through AlarmManager, and each run is identified by a
 * PendingIntent built the same way for both. From Lollipop on, the alarm fires a package-local
 * broadcast carrying the serialised task record. Below Lollipop it instead starts the SDK task
 * service with a reschedule command. Scheduling chooses exact or inexact wall-clock alarms from
 * the SDK level and, on S and later, from the exact-alarm permission check.
 */
package app.task.scheduling

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import app.crash.CrashReporter
import app.device.DeviceSdk
import app.telemetry.PipelineTaskBundleMapper as AlarmManagerJobDataMapper
import app.result.Converter
import app.sync.PipelineTaskRecord
import app.sync.Task
import app.sync.TaskScheduler
import app.util.BundleUtils
import com.raltatia.sdk.data.task.TaskSdkService

/**
 * Schedules tasks with the [AlarmManager].
 */
class AlarmTaskScheduler(
    val context: Application,
    val deviceSdk: DeviceSdk,
    val alarmManager: AlarmManager,
    alarmManagerJobDataMapper: AlarmManagerJobDataMapper,
    val crashReporter: CrashReporter
) : TaskScheduler {

    val alarmManagerJobDataMapper: Converter<PipelineTaskRecord, Bundle> = alarmManagerJobDataMapper

    @SuppressLint("InlinedApi")
    fun createPendingIntent(task: Task, isCancelling: Boolean): PendingIntent {
        val taskRecord = PipelineTaskRecord(task)

        // Cancelling replaces any matching PendingIntent with a new one. Scheduling keeps the
        // existing one and updates its extras to the current task record.
        val pendingIntentFlags = if (isCancelling) {
            PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // FLAG_IMMUTABLE is only OR-ed in from Marshmallow on; below that, 0 leaves the flags
        // unchanged.
        val flagImmutable: Int = if (deviceSdk.isAtLeastMarshmallow()) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }

        return if (deviceSdk.isAtLeastLollipop()) {
            val intent = Intent("com.raltatia.sdk.data.receiver.ALARM_PIPELINE").setPackage(context.packageName).putExtra(
                "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                alarmManagerJobDataMapper.serialise(taskRecord)
            )
            // The request code is the hash of the task name, so schedule and cancel for the same
            // name address the same PendingIntent. Two names with equal hashes share one.
            PendingIntent.getBroadcast(
                context,
                taskRecord.name.hashCode(),
                intent,
                pendingIntentFlags or flagImmutable
            )
        } else {
            val bundle = Bundle()
            BundleUtils.putEnum(bundle, "EXECUTION_TYPE", CommandType.RESCHEDULE_TASKS)
            val intent = TaskSdkService.Companion.createIntent(
                context,
                bundle
            )
            PendingIntent.getService(
                context,
                taskRecord.name.hashCode(),
                intent,
                pendingIntentFlags or flagImmutable
            )
        }
    }

    override fun unschedule(task: Task) {
        task.describe() + " unschedule alarm"

        var pendingIntent = createPendingIntent(task, true)

        pendingIntent.cancel()

        alarmManager.cancel(pendingIntent)
    }

    override fun stop(task: Task) {
        task.describe() + " stop alarm"

        var pendingIntent = createPendingIntent(task, true)

        pendingIntent.cancel()

        alarmManager.cancel(pendingIntent)
    }

    @SuppressLint("NewApi")
    override fun schedule(task: Task, isScheduledAsExact: Boolean) {
        var scheduleExactAlarms: Boolean = false

        var pendingIntent = createPendingIntent(task, false)

        var startTime = task.output.startTime
        task.describe()

        // On S and later, a failed permission check leaves scheduleExactAlarms false, so an
        // inexact alarm is set. Errors in either step are reported, not thrown.
        if (deviceSdk.isAtLeastS()) {
            try {
                scheduleExactAlarms = alarmManager.canScheduleExactAlarms()
                task.describe()
            } catch (e: Exception) {
                crashReporter.report(e)
            }

            try {
                if (scheduleExactAlarms) {
                    alarmManager.setExact(AlarmManager.RTC, startTime, pendingIntent)
                } else {
                    alarmManager.set(AlarmManager.RTC, startTime, pendingIntent)
                }
            } catch (e: Exception) {
                crashReporter.report(e)
            }
        } else if (deviceSdk.sdkInt >= 19 || scheduleExactAlarms) {
            alarmManager.setExact(AlarmManager.RTC, startTime, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.RTC, startTime, pendingIntent)
        }
    }
}
