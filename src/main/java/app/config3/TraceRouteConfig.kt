/*
 * Traceroute targets, hop limit, packets per hop, and the delay and timeout for each hop in
 * milliseconds.
 */
package app.config3

data class TraceRouteConfig(
    val endpoints: List<String>,
    val maxHops: Int,
    val packetsPerHop: Int,
    val hopDelayMs: Long,
    val hopTimeoutMs: Long
)
