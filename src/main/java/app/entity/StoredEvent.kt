package app.entity

/** A row of the task stats table: a task's data usage on one network and day, the sums kept as text. */
data class StoredEvent(
    val id: Long,
    val taskName: String,
    val networkType: String,
    val networkConnectionType: String,
    val networkGeneration: String,
    val consumptionDate: String,
    val foregroundCount: Int,
    val backgroundCount: Int,
    val foregroundDataUsage: String,
    val backgroundDataUsage: String,
    val foregroundDownloadDataUsage: String,
    val backgroundDownloadDataUsage: String,
    val foregroundUploadDataUsage: String,
    val backgroundUploadDataUsage: String,
    val reported: Boolean
)
