package app.config3

import speedtest.TestSize

data class UploadConfig(
    val url: String,
    val httpMethod: String,
    val timeoutMs: Long,
    val urlSuffixRange: Int,
    val monitorCollectionRateMs: Long,
    val testSize: TestSize
)

typealias UploadTestEntry = UploadConfig
