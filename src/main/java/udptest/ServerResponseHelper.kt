package udptest

/**
 * One server-response test's figures: the config it ran with, where it went and what came back.
 */
class ServerResponseHelper(
    val packetCount: Int,
    val packetSize: Int,
    val packetDelay: Int,
    val serverUrl: String,
    var status: Int
) {
    var dnsLookupTime: Int? = null
    var serverIp: String? = null

    var jitter: Double? = null
    var latencyStdDev: Double? = null
    var medianLatency: Double? = null
    var meanLatency: Double? = null
    var maxLatency: Double? = null
    var minLatency: Double? = null
    var packetsSent: Int? = null
    var packetsLost: Int? = null
    var packetLossPercent: Double? = null
    var packetsOutOfOrder: Int? = null
    var outOfOrderPercent: Double? = null

    var sentTimestamps: String? = null
    var receivedTimestamps: String? = null
    var packetSequence: String? = null

    /** At least one packet came back. */
    val isSuccessful: Boolean get() = (packetsSent ?: 0) > (packetsLost ?: 0)

    /**
     * Keeps the raw times as text: the send time of each packet, and the receive time and packet
     * number of each arrival, in arrival order.
     */
    fun recordPackets(receivedTimes: LongArray, sentTimes: LongArray, packetNumbers: IntArray?) {
        val arrivals = packetNumbers?.size ?: 0
        sentTimestamps = sentTimes.filter { it != 0L }.joinToString(",")
        receivedTimestamps = receivedTimes.take(arrivals).joinToString(",")
        packetSequence = packetNumbers?.joinToString(",")
    }
}
