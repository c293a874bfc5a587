/*
 * UDP test selection: a test index, the target servers, and a flag for randomising the targets.
 */
package app.config3

data class UdpConfig(val testIndex: Int, val targets: List<ScoreRule>, val randomiseTargets: Boolean)
