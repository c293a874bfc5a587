/*
 * Wi-Fi scan limits: result count, scan interval, minimum RSSI, maximum age, and whether
 * information elements are kept.
 */
package app.config3

data class WifiScanConfig(
    val maxResults: Int,
    val scanIntervalMs: Long,
    val includeInformationElements: Boolean,
    val minRssi: Int,
    val maxAgeSeconds: Int
)
