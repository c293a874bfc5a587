/*
 * Pairs a speed test server's address with its integer score.
 */
package app.speedtest

data class SpeedTestServer(val server: String, val score: Int)
