package app.icmp

/** What one ICMP run measured; unset values stay null. */
data class IcmpTestResult(
    val packetSize: Int? = null,
    val interval: Int? = null,
    val timeout: Int? = null,
    val count: Int? = null,
    val resultCode: Int? = null,
    val sourceAndDestination: String? = null,
    val maxRTT: Double? = null,
    val minRTT: Double? = null,
    val avgRTT: Double? = null,
    val sendPktCnt: Int? = null,
    val lostPktCnt: Int? = null,
    val packetLossRate: Double? = null,
    val ttl: Int? = null,
    val traceCode: Int? = null,
    val traceRoutePath: String? = null,
    val hopCount: Int? = null,
    val queueLength: Int? = null,
    val hopPacketCount: Int? = null,
    val maxHops: Int? = null,
    val hopTimeout: Int? = null,
    val ipMaskLevel: Int? = null
)
