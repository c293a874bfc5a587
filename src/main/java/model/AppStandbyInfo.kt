/*
 * Holds app standby and power-saving state as nullable fields that default to null.
 * appStandbyBucket returns bucket under a second name.
 */
package model

data class AppStandbyInfo(
    val isAppInactive: Boolean? = null,
    val foregroundAppProcess: Boolean? = null,
    val isDeviceIdle: Boolean? = null,
    val isPowerSaveMode: Boolean? = null,
    val bucket: Int? = null,
    val isIgnoringBatteryOptimizations: Boolean? = null
) {
    // The names the connectivity assistant's TelemetryMapper reads.
    val appStandbyBucket get() = bucket
}
