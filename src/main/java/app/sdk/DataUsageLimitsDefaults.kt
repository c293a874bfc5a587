/*
 * Holds the shared default app status mode, ANY, which AppStatusMode.fromValue returns for unknown
 * values.
 */
package app.sdk

typealias SdkDataUsageLimits = app.sync.DataUsageLimits

object DataUsageLimitsDefaults {
    val DEFAULT_APP_STATUS_MODE = AppStatusMode.ANY
}
