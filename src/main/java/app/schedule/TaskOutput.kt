package app.schedule

/**
 * A task's schedule state: its delays and repeats from the config, and the times and count of its runs.
 * [scheduleExecutionTime] is the wall-clock time of the next run.
 */
data class TaskOutput(
    val initialDelay: Long = 0,
    val repeatPeriod: Long = 0,
    val repeatCount: Int = -1,
    val lastSuccessfulExecutionTime: Long = 0,
    val scheduleExecutionTime: Long = 0,
    val spacingDelay: Long = 0,
    val currentExecutionCount: Int = 0,
    val manualExecution: Boolean = false,
    val consentRequired: Boolean = true,
    val scheduleType: String = "ROLLING_WINDOW",
    val lastExecutionTime: Long = 0,
    val rescheduleOnTrigger: Boolean = false,
    val initialTriggerTime: Long = 0
) {
    val startTime: Long get() = scheduleExecutionTime

    val isScheduled: Boolean get() = !manualExecution

    /**
     * Whether another run is due after [currentExecutionCount] runs; a negative repeat count repeats forever.
     */
    fun hasRunsLeft(): Boolean = repeatCount < 0 || currentExecutionCount < repeatCount

    /**
     * The time of the next run: the initial delay before the first run, then one repeat period
     * after the last successful one.
     */
    fun nextRunTime(now: Long): Long = if (currentExecutionCount == 0 || lastSuccessfulExecutionTime == 0L) {
        now + initialDelay
    } else {
        maxOf(now, lastSuccessfulExecutionTime + repeatPeriod)
    }

    companion object {
        /** The schedule of a task a command runs: once, now. */
        @JvmField
        val DEFAULT = TaskOutput(repeatCount = 1)

        /** The delay before a task started by hand runs: none. */
        const val defaultSchedule = 0L
    }
}
