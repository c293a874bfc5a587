package network

/**
 * The figures the map & stats page shows above the map, counted over the saved results.
 */
data class HeaderStats(
    val testCount: Long,
    val mobileTestCount: Long,
    val locationCount: Long,
    val firstTestTime: Long
)
