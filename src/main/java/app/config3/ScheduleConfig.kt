package app.config3

/**
 * Schedule configuration for task execution timing and behavior.
 *
 * @property initialDelayInMillis Initial delay before the task starts executing (default: 0)
 * @property repeatPeriodInMillis Period between task executions in milliseconds (default: 0)
 * @property repeatCount Number of times to repeat the task (default: -1)
 * @property manualExecution Whether the task is executed manually (default: false)
 * @property consentRequired Flag to determine if consent is required for task execution (default: true)
 * @property scheduleType Name of the scheduling strategy to use (default: ROLLING_WINDOW)
 * @property spacingDelayInMillis Spacing delay in milliseconds (default: 0)
 */
data class ScheduleConfig(
    val initialDelayInMillis: Long = 0,
    val repeatPeriodInMillis: Long = 0,
    val repeatCount: Int = -1,
    val manualExecution: Boolean = false,
    val consentRequired: Boolean = true,
    val scheduleType: String = "ROLLING_WINDOW",
    val spacingDelayInMillis: Long = 0
)
