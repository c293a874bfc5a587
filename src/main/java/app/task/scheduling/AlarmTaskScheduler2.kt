/*
 * Schedules tasks as repeating broadcast alarms through AlarmManager, every three minutes from the
 * task's initial trigger time. Each alarm fires a PendingIntent from createPendingIntent, which
 * serialises the task into a Bundle extra of a broadcast limited to this app's package. schedule
 * picks exact or inexact repetition from the SDK level and, on S and later, from whether exact
 * alarms are allowed. unschedule and stop rebuild the same PendingIntent and cancel both it and
 * the alarm.
 */
package app.task.scheduling

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AlarmManager.RTC
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.device.DeviceSdk
import app.result.Converter
import app.sync.PipelineTaskRecord
import app.sync.Task
import app.sync.TaskScheduler
import java.util.concurrent.TimeUnit

class AlarmTaskScheduler2(val context: Application,
                          val alarmManager: AlarmManager,
                          val dataMapper: Converter<PipelineTaskRecord, Bundle>,
                          val deviceSdk: DeviceSdk) : TaskScheduler {

    @SuppressLint("NewApi")
    override fun schedule(task: Task, cancelExistingTask: Boolean) {
        val pendingIntent = createPendingIntent(task)
        val initialTriggerMillis = task.schedule.initialTriggerTime
        // The repeat interval is fixed at three minutes (180,000 ms) for every task, regardless of
        // the task's own schedule.
        val intervalMillis = TimeUnit.MINUTES.toMillis(3)

        task.tag()

        if (deviceSdk.isAtLeastS()) {
            // From S on, exact alarms need the app to be allowed to set them;
            // canScheduleExactAlarms reports this, and without it the inexact variant is used.
            val canScheduleExactAlarms = alarmManager.canScheduleExactAlarms()

            task.tag()

            if (canScheduleExactAlarms) {
                alarmManager.setRepeating(RTC,
                        initialTriggerMillis,
                        intervalMillis,
                        pendingIntent)
            } else {
                alarmManager.setInexactRepeating(RTC,
                        initialTriggerMillis,
                        intervalMillis,
                        pendingIntent)
            }
        } else if (deviceSdk.sdkInt >= Build.VERSION_CODES.KITKAT) {
            // Below S but from KitKat on, setRepeating is used without any permission check; older
            // releases fall back to setInexactRepeating.
            alarmManager.setRepeating(
                    RTC,
                    initialTriggerMillis,
                    intervalMillis,
                    pendingIntent)
        } else {
            alarmManager.setInexactRepeating(RTC,
                    initialTriggerMillis,
                    intervalMillis,
                    pendingIntent)
        }
    }

    override fun unschedule(task: Task) {
        task.tag() + " un-schedule alarm"
        val pendingIntent = createPendingIntent(task)
        // The rebuilt PendingIntent matches the scheduled one because action, package and request
        // code are equal (extras don't count for matching), so cancelling it and the alarm removes
        // the scheduled alarm.
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    override fun stop(task: Task) {
        task.tag() + " stop alarm"
        // Same steps as unschedule: rebuild the matching PendingIntent, cancel it and remove the
        // alarm.
        val pendingIntent = createPendingIntent(task)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    @SuppressLint("InlinedApi")
    fun createPendingIntent(task: Task): PendingIntent {
        // The task is wrapped in a record and serialised to a Bundle by dataMapper, so the
        // receiver can rebuild it from the intent extra.
        val pipelineTaskRecord = PipelineTaskRecord(task)

        val intent = Intent("com.raltatia.sdk.data.receiver.LONG_RUNNING_ALARM_PIPELINE").setPackage(context.packageName)
        intent.putExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                dataMapper.serialise(pipelineTaskRecord))

        // FLAG_IMMUTABLE exists only from API 23; FLAG_UPDATE_CURRENT replaces the extras of a
        // matching existing PendingIntent with the latest serialised task.
        val intentFlags = if (deviceSdk.isAtLeastMarshmallow())
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        // Fixed request code, so cancelling finds the same PendingIntent again
        return PendingIntent.getBroadcast(context, 1122334455, intent,
                intentFlags)
    }
}
