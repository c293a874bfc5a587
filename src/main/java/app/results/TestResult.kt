package app.results

/** What an upload throughput test measured; throughput and rate in kilobits per second. */
data class TestResult(
    val throughput: Double? = null,
    val rate: Double? = null,
    val hostInfo: String? = null,
    val serverDate: Long? = null,
    val transferredBytes: Long? = null,
    val resultCode: Int? = null,
    val dnsLookupTime: Int? = null,
    val connectTime: Int? = null,
    val requestIds: String? = null,
    val cdnPop: String? = null,
    val samplingTimes: List<Long>? = null,
    val samplingCumulativeBytes: List<Long>? = null
)
