package app.sync

import app.sdk.AppStatusMode

/**
 * Limits for data usage.
 */
data class DataUsageLimits(
    val kilobytes: Long = 0,
    val days: Long = 0,
    val appStatusMode: AppStatusMode = AppStatusDefaults.defaultMode
)
