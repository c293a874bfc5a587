package app.speedtest

/**
 * How the speed test warms up before it measures, by the config's method name.
 */
enum class SpeedTestType {
    MAX_LATENCY_THRESHOLD
}
