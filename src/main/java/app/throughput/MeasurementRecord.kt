package app.throughput

/**
 * The figures of one download test as it runs: where it went, how long each step took and what
 * it measured. [optionalInfoCode] starts as the given code and ends as the test's result code.
 */
class MeasurementRecord(var optionalInfoCode: Int, var fileSizeBytes: Long, val uploadSizeBytes: Long) {
    var samplingIntervalMs = 0L
    var hostName: String? = null
    var ipAddress: String? = null
    var dnsLatencyInMs: Int? = null
    var serverConnectTimeInMs: Int? = null
    var remoteRequestTimeInMs: Int? = null
    var idType: String? = null
    var popId: String? = null
    var pipType: String? = null
    var speed = 0.0
    var adjustedSpeed = 0.0
    var samplingTimes: List<Long>? = null
    var samplingCumulativeBytes: List<Long>? = null

    /** Splits the samples, each a time since the start and the bytes read by then, into two lists. */
    fun calculateSamplingData(samples: List<LongArray>?) {
        if (samples == null) return
        val taken = synchronized(samples) { samples.toList() }
        samplingTimes = taken.map { it[0] }
        samplingCumulativeBytes = taken.map { it[1] }
    }
}
