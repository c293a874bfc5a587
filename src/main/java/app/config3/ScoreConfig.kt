/*
 * Minimum bitrate per network type, which BitrateResolver picks by network code, plus the warm-up
 * method name and three optional server lists, one per distance band.
 */
package app.config3

data class ScoreConfig(
    val minBitrateWifi: Int,
    val minBitrate4G: Int,
    val minBitrateLte4G: Int,
    val minBitrate5G: Int,
    val minBitrate3G: Int,
    val minBitrate2G: Int,
    val warmupSpeedTestMethod: String,
    val shortDistanceServers: List<ScoreRule>?,
    val longDistanceServers: List<ScoreRule>?,
    val shortestDistanceServers: List<ScoreRule>?
)
