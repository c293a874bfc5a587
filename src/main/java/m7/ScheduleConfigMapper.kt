/*
 * Copies a schedule config, field by field, into the task output that starts a task's schedule
 * state.
 */
package m7

import app.config3.ScheduleConfig
import app.result.Mapper
import app.schedule.TaskOutput

/**
 * Starts a task's schedule state from its config item's schedule.
 */
class ScheduleConfigMapper : Mapper<ScheduleConfig, TaskOutput> {
    /**
     * Durations stay in milliseconds; only the names lose their InMillis suffix.
     */
    override fun map(input: ScheduleConfig) = TaskOutput(
        initialDelay = input.initialDelayInMillis,
        repeatPeriod = input.repeatPeriodInMillis,
        repeatCount = input.repeatCount,
        spacingDelay = input.spacingDelayInMillis,
        manualExecution = input.manualExecution,
        consentRequired = input.consentRequired,
        scheduleType = input.scheduleType
    )
}
