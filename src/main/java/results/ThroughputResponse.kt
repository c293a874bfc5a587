package results

import job.JobResult

/**
 * The result of a server-response job. The measurement fields keep the names the job fills them
 * by; each comment says what it carries.
 */
data class ThroughputResponse(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    val timestamp: Long,
    val endpoint: String,
    /** The job type. */
    val result: String,
    /** Jitter. */
    val durationMs: Double?,
    /** Latency standard deviation. */
    val bytesDown: Double?,
    /** Median latency. */
    val bytesUp: Double?,
    /** Mean latency. */
    val timeStarted: Double?,
    /** Maximum latency. */
    val timeEnd: Double?,
    /** Minimum latency. */
    val downBlocks: Double?,
    /** Packets sent. */
    val upBlocks: Int?,
    /** Packets lost. */
    val downBlockSize: Int?,
    /** Packet loss percentage. */
    val upBlockSize: Double?,
    /** Packets out of order. */
    val numConnections: Int?,
    /** Out-of-order percentage. */
    val numThreads: Double?,
    val server: String?,
    /** Configured packet count. */
    val port: Int?,
    /** Configured packet size. */
    val statusCode: Int?,
    /** Configured packet delay. */
    val statusMsg: Int?,
    /** Test status. */
    val timeMs: Int?,
    /** DNS lookup time. */
    val clientIP: Int?,
    /** Sent times. */
    val pingJitter: String?,
    /** Received times. */
    val pingLoss: String?,
    /** Packet sequence. */
    val pingTime: String?,
    val event: String
) : JobResult() {
    override val jobType: String get() = result
    override val dataEndpoint: String get() = endpoint
    override val timeOfResult: Long get() = timestamp

    // The names the connectivity assistant's TelemetryMapper reads. Packets out of order count as
    // discarded; the job measures one jitter, so it has no minimum or maximum.
    val minLatency get() = downBlocks
    val maxLatency get() = timeEnd
    val avgLatency get() = timeStarted
    val minJitter: Double? get() = null
    val maxJitter: Double? get() = null
    val avgJitter get() = durationMs
    val packetsSent get() = upBlocks
    val packetsDiscarded get() = numConnections
    val packetsDiscardPercentage get() = numThreads
    val packetsLost get() = downBlockSize
    val packetsLostPercentage get() = upBlockSize
    val testServer get() = server
    val configNumberOfPackets get() = port
    val configPacketSize get() = statusCode
    val configPacketDelay get() = statusMsg
    val testStatus get() = timeMs
    val dnsLookupTime get() = clientIP
    val sentTimes get() = pingJitter
    val receivedTimes get() = pingLoss
    val receivedPackets get() = pingTime
    val events get() = event
}
