package app.config3

import speedtest.TestSize

data class DownloadTestEntry(
    val url: String,
    val timeoutMs: Long,
    val monitorCollectionRateMs: Long,
    val testSize: TestSize
)
