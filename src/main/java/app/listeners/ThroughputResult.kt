package app.listeners

/** What a download throughput test measured; speeds in kilobits per second, times in milliseconds. */
data class ThroughputResult(
    val speed: Double = 0.0,
    val adjustedSpeed: Double = 0.0,
    val serverInfo: String? = null,
    val fileSizeBytes: Long = 0L,
    val code: Int = 0,
    val dnsLatencyInMs: Int? = null,
    val serverConnectTimeInMs: Int? = null,
    val remoteRequestTimeInMs: Int? = null,
    val idType: String? = null,
    val popId: String? = null,
    val pipType: String? = null,
    val samplingTimes: List<Long>? = null,
    val samplingCumulativeBytes: List<Long>? = null
)
