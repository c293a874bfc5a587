/*
 * Settings for one download test. The getters baseUrl, durationMs and samplingIntervalMs return
 * url, timeoutMs and monitorCollectionRateMs unchanged.
 */
package app.config3

import speedtest.TestSize

data class DownloadTestEntry(
    val url: String,
    val timeoutMs: Long,
    val monitorCollectionRateMs: Long,
    val testSize: TestSize
) {
    val baseUrl: String get() = url
    val durationMs: Long get() = timeoutMs
    val samplingIntervalMs: Long get() = monitorCollectionRateMs
}
