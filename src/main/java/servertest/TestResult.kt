package servertest

/** What a UDP server-response test measured; latencies and jitter in milliseconds. */
data class TestResult(
    val jitter: Double? = null,
    val latencyStdDev: Double? = null,
    val medianLatency: Double? = null,
    val meanLatency: Double? = null,
    val maxLatency: Double? = null,
    val minLatency: Double? = null,
    val packetsSent: Int? = null,
    val packetsLost: Int? = null,
    val packetLossPercent: Double? = null,
    val packetsOutOfOrder: Int? = null,
    val outOfOrderPercent: Double? = null,
    val testServer: String? = null,
    val packetCount: Int? = null,
    val packetSize: Int? = null,
    val packetDelay: Int? = null,
    val status: Int? = null,
    val dnsLookupTime: Int? = null,
    val sentTimestamps: String? = null,
    val receivedTimestamps: String? = null,
    val packetSequence: String? = null
)
