/*
 * A plain mutable holder: every field starts at zero, null or MAX_LATENCY_THRESHOLD, and a reader
 * that runs before the config fills it sees those defaults.
 */
package app.speedtest

/**
 * The settings one speed test runs with, filled from the measurement config.
 */
class SpeedTestConfig {
    var bitratePenalizationForShortDistances = 0
    var bitratePercentage = 0
    var durationMaxUpload = 0
    var durationMaxDownload = 0
    var durationMaxPing = 0
    var pingCount = 0
    var retryCountBeforeSwitch = 0
    var maxMobileDistanceInKm = 0
    var minMobileDistanceInKm = 0
    var shortDistanceInKm = 0
    var setBestBitrateKeyDuration = 0
    var maxIcmpPingLosses = 0
    var icmpValueUsagePercentage = 0
    /**
     * This field and the next two are Long, unlike the other numeric settings, which are Int.
     */
    var bitrateFixDividend = 0L
    var xmbpsIncomingToBitrateConstantDividend = 0L
    var magicNumberWifiSafeBitrate = 0L
    var mediaCountMaxDownload = 0
    var mediaCountMaxUpload = 0
    var mediaTimeMaxDownload = 0
    var mediaTimeMaxUpload = 0
    var minBitrateWifi = 0
    var minBitrate2G = 0
    var minBitrate3G = 0
    var minBitrate4G = 0
    var minBitrateLte4G = 0
    var minBitrate5G = 0
    /**
     * The three server lists start as null rather than empty, so readers must check for null
     * before iterating.
     */
    var shortDistanceServers: ArrayList<SpeedTestServer>? = null
    var longDistanceServers: ArrayList<SpeedTestServer>? = null
    var shortestDistanceServers: ArrayList<SpeedTestServer>? = null
    var warmupSpeedTestMethod = SpeedTestType.MAX_LATENCY_THRESHOLD
}
