package app.config3

import app.sync.DataUsageLimits

/**
 * One pre-configured task of the config.
 */
data class ServerItem(
    val id: String,
    val name: String,
    val endpoint: String,
    val schedule: ScheduleConfig,
    val jobs: List<String>,
    val executionTriggers: List<String>,
    val interruptionTriggers: List<String>,
    val dataUsageLimits: DataUsageLimits,
    val isDataCollectionEnabled: Boolean,
    val isSchedulerPersistenceEnabled: Boolean,
    val label: String,
    val isSdkForegroundAppRequired: Boolean,
    val groups: List<String>,
    val priority: Int,
    val metadata: String
)
