package speedtest.ui

/**
 * The figures of one upload test as it runs. [resultCode] starts as the given code and ends as
 * the test's result code.
 */
class MeasurementData(var resultCode: Int, val downloadByteCount: Int, var transferredBytes: Long) {
    var samplingInterval = 0L
    var host: String? = null
    var hostAddress: String? = null
    var dnsLookupTime: Int? = null
    var connectTime: Int? = null
    var throughput: Double? = null
    var rate: Double? = null
    var cdnPop: String? = null
    var serverDate: Long? = null
    var requestIds: String? = null
    var samplingTimes: List<Long>? = null
    var samplingCumulativeBytes: List<Long>? = null

    /** Splits the samples, each a time since the start and the bytes written by then, into two lists. */
    fun addThroughputSamples(samples: List<LongArray>?) {
        if (samples == null) return
        val taken = synchronized(samples) { samples.toList() }
        samplingTimes = taken.map { it[0] }
        samplingCumulativeBytes = taken.map { it[1] }
    }
}
