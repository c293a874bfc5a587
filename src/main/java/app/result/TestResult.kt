package app.result

import job.JobResult

/** The result of an ICMP job: ping statistics and the traceroute path, with the config they ran under. */
data class TestResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timeOfResult: Long,
    override val dataEndpoint: String,
    override val jobType: String,
    val packetSize: Int?,
    val interval: Int?,
    val timeout: Int?,
    val count: Int?,
    val resultCode: Int?,
    val sourceAndDestination: String?,
    val maxRTT: Double?,
    val minRTT: Double?,
    val avgRTT: Double?,
    val sendPktCnt: Int?,
    val lostPktCnt: Int?,
    val packetLossRate: Double?,
    val ttl: Int?,
    val traceCode: Int?,
    val traceRoutePath: String?,
    val hopCount: Int?,
    val events: String,
    val queueLength: Int?,
    val hopPacketCount: Int?,
    val maxHops: Int?,
    val hopTimeout: Int?,
    val ipMaskLevel: Int?
) : JobResult()
