package com.raltatia.sdk.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.device.SdkApplication
import app.telemetry.PipelineTaskBundleMapper
import app.trigger2.TriggerSource

/**
 * Gets the task alarms: a one-shot alarm runs the task it carries, the repeating long-running alarm
 * looks at every stored task again.
 */
class PipelineAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val scheduler = SdkApplication.getInstance().taskScheduler()
        val data = intent.getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA")
        if (intent.action == "com.raltatia.sdk.data.receiver.ALARM_PIPELINE" && data != null) {
            scheduler.runTask(PipelineTaskBundleMapper.deserialise(data).name)
        } else {
            scheduler.onTrigger(TriggerSource.ALARM_TRIGGER)
        }
    }
}
