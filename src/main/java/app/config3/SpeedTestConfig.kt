/*
 * Tuning for the speed test: maximum durations and media counts for each direction, ping count,
 * bitrate divisors and percentages, distance bands in kilometres and the ICMP loss limit. The
 * nested ScoreConfig supplies the per-network bitrate floors and server lists.
 */
package app.config3

data class SpeedTestConfig(
    val durationMaxDownload: Int,
    val durationMaxUpload: Int,
    val durationMaxPing: Int,
    val setBestBitrateKeyDuration: Int,
    val pingCount: Int,
    val bitrateFixDividend: Long,
    val mediaTimeMaxDownload: Int,
    val retryCountBeforeSwitch: Int,
    val maxMobileDistanceInKm: Int,
    val minMobileDistanceInKm: Int,
    val xmbpsIncomingToBitrateConstantDividend: Long,
    val mediaTimeMaxUpload: Int,
    val shortDistanceInKm: Int,
    val maxIcmpPingLosses: Int,
    val magicNumberWifiSafeBitrate: Long,
    val bitratePenalizationForShortDistances: Int,
    val icmpValueUsagePercentage: Int,
    val mediaCountMaxDownload: Int,
    val bitratePercentage: Int,
    val mediaCountMaxUpload: Int,
    val scoreConfig: ScoreConfig
)
