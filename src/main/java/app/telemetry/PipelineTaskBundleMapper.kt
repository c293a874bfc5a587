/*
 * Converts a pipeline task record to and from an Android Bundle. serialise always writes the
 * schedule fields, and deserialise uses the presence of key_initial_delay to choose between
 * rebuilding the schedule and falling back to TaskOutput.DEFAULT.
 */
package app.telemetry

import android.os.Bundle
import app.result.Converter
import app.schedule.TaskOutput
import app.sync.PipelineTaskRecord

object PipelineTaskBundleMapper :
    Converter<PipelineTaskRecord, Bundle> {

    /**
     * Missing keys read as Bundle defaults: the pipeline id becomes 0, and a missing task string
     * becomes an empty string.
     */
    override fun deserialise(bundle: Bundle): PipelineTaskRecord {
        with(bundle) {
            return PipelineTaskRecord(
                pipelineId = getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID"),
                pipelineTask = getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") ?: "",
                schedule = if (containsKey("key_initial_delay")) {
                    // Only key_initial_delay is checked. Any other schedule key missing from the
                    // bundle reads as 0.
                    TaskOutput(
                        initialDelay = getLong("key_initial_delay"),
                        repeatPeriod = getLong("key_repeat_period"),
                        repeatCount = getInt("key_repeat_count"),
                        lastSuccessfulExecutionTime = getLong("key_last_successful_execution_time"),
                        scheduleExecutionTime = getLong("key_schedule_execution_time"),
                        currentExecutionCount = getInt("key_current_execution_count")
                    )
                } else {
                    TaskOutput.DEFAULT
                }
            )
        }
    }

    /**
     * The schedule keys are always written, so a bundle built here always deserialises to a new
     * TaskOutput built from those values, even when the record held DEFAULT.
     */
    override fun serialise(item: PipelineTaskRecord): Bundle {
        return Bundle().apply {
            putLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", item.pipelineId)
            putString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK", item.pipelineTask)

            with(item.schedule) {
                putLong("key_initial_delay", initialDelay)
                putLong("key_repeat_period", repeatPeriod)
                putInt("key_repeat_count", repeatCount)
                putLong("key_last_successful_execution_time", lastSuccessfulExecutionTime)
                putLong("key_schedule_execution_time", scheduleExecutionTime)
                putInt("key_current_execution_count", currentExecutionCount)
            }
        }
    }
}
