/*
 * Settings for one upload test; UploadTestEntry is another name for this type.
 */
package app.config3

import speedtest.TestSize

data class UploadConfig(
    val url: String,
    val httpMethod: String,
    val timeoutMs: Long,
    val urlSuffixRange: Int,
    val monitorCollectionRateMs: Long,
    val testSize: TestSize
) {
    val samplingPeriod: Long get() = monitorCollectionRateMs
    /**
     * Returns httpMethod unchanged, like the two getters beside it, which return their fields
     * unchanged.
     */
    val requestProperty: String get() = httpMethod
    val testDuration: Long get() = timeoutMs
}

typealias UploadTestEntry = UploadConfig
