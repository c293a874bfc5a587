package app.bitrate

import app.config3.ScoreConfig

/**
 * The lowest bitrate a speed test accepts on a network, by the network's type code
 * (0 Wi-Fi, 1 2G, 2 3G, 3 4G, 8 LTE, 13 5G).
 */
object BitrateResolver {
    fun minBitrate(code: Int, scoreConfig: ScoreConfig): Int = when (code) {
        0 -> scoreConfig.minBitrateWifi
        1 -> scoreConfig.minBitrate2G
        2 -> scoreConfig.minBitrate3G
        3 -> scoreConfig.minBitrate4G
        8 -> scoreConfig.minBitrateLte4G
        13 -> scoreConfig.minBitrate5G
        else -> throw IllegalArgumentException("Unknown network code $code")
    }
}
