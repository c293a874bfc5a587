package app.storage

/**
 * A task as the task table stores it: lists joined with commas, the schedule state in its columns.
 */
data class JobRecord(
    val id: Long,
    val uniqueTag: String,
    val type: String,
    val triggers: String,
    val conditions: String,
    val startDelay: Long,
    val endDelay: Long,
    val interval: Long,
    val retries: Int,
    val endpoints: String,
    val policy: String,
    val backoff: Long,
    val flagF: Long,
    val flagG: Long,
    val flagH: Int,
    val flagI: Boolean,
    val state: String,
    val flagK: Boolean,
    val flagL: Boolean,
    val flagM: Long,
    val duplicateAllowed: Boolean,
    val requireCharge: Boolean,
    val label: String,
    val forceRun: Boolean,
    val dataLimitKb: Long,
    val dataLimitDays: Long,
    val isPersistent: Boolean,
    val appStatus: Int,
    val tags: String,
    val retryCount: Int,
    val deviceLocationJson: String?,
    val extra: String
)
