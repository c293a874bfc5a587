package app.model

/** The data one run of a task used, in bytes, on the network it ran on. */
data class ReportEvent(
    val timestamp: Long,
    val taskName: String,
    val networkType: Int,
    val networkConnectionType: Int,
    val networkGeneration: Int,
    val inForeground: Int,
    val foregroundDataUsage: Long,
    val backgroundDataUsage: Long,
    val foregroundUploadDataUsage: Long,
    val backgroundUploadDataUsage: Long,
    val foregroundDownloadDataUsage: Long,
    val backgroundDownloadDataUsage: Long
)
