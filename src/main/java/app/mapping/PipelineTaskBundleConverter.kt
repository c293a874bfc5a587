/*
 * Converts a pipeline task record to and from an Android Bundle so it can travel as intent extras.
 * convert reads the pipeline id, the task string and, when scheduling keys are present, the
 * schedule counters; reverse writes the same keys back. Both directions must use identical key
 * strings, because the Bundle is addressed only by these literals.
 */
package app.mapping

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import app.pipeline.PipelineTaskRecord
import app.result.Converter
import app.task.TaskOutput

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PipelineTaskBundleConverter : Converter {

    override fun convert(input: Any): Any {
        val bundle = input as Bundle
        val pipelineId = bundle.getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID")
        // A missing task string becomes an empty string rather than null.
        val pipelineTaskString = bundle.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") ?: ""
        // Presence of the initial-delay key is taken to mean all scheduling keys were written; any
        // other key absent at that point reads as 0 from getLong and getInt.
        val taskOutput = if (bundle.containsKey("key_initial_delay")) {
            TaskOutput(
                null,
                bundle.getLong("key_initial_delay"),
                bundle.getLong("key_repeat_period"),
                bundle.getInt("key_repeat_count"),
                bundle.getLong("key_last_successful_execution_time"),
                bundle.getLong("key_schedule_execution_time"),
                0,
                bundle.getInt("key_current_execution_count"),
                false,
                false
            )
        } else {
            // Without scheduling keys the shared default output is used instead of a zero-filled
            // one.
            TaskOutput.DEFAULT
        }
        return PipelineTaskRecord(
            pipelineId,
            pipelineTaskString,
            taskOutput
        )
    }

    override fun reverse(input: Any): Any {
        val pipelineTaskRecord = input as PipelineTaskRecord
        val bundle = Bundle()
        bundle.putLong(
            "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID",
            pipelineTaskRecord.pipelineId
        )
        bundle.putString(
            "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK",
            pipelineTaskRecord.pipelineTask
        )
        // Every scheduling key, including key_initial_delay, is written, so a Bundle produced here
        // takes the full branch of convert when read back; the fields built there as null, 0 and
        // false are not stored and come back as those constants.
        val taskOutput = pipelineTaskRecord.taskOutput
        bundle.putLong(
            "key_initial_delay",
            taskOutput.initialDelay
        )
        bundle.putLong(
            "key_repeat_period",
            taskOutput.repeatPeriod
        )
        bundle.putLong(
            "key_last_successful_execution_time",
            taskOutput.lastSuccessfulExecutionTime
        )
        bundle.putInt(
            "key_repeat_count",
            taskOutput.repeatCount
        )
        bundle.putLong(
            "key_schedule_execution_time",
            taskOutput.scheduleExecutionTime
        )
        bundle.putInt(
            "key_current_execution_count",
            taskOutput.currentExecutionCount
        )
        return bundle
    }
}
