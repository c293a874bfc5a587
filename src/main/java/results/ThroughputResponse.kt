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
}
