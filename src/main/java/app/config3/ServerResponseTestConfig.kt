/*
 * Groups the candidate servers with packet size, count, delay and timeout for one test. The port
 * defaults to 7 when omitted.
 */
package app.config3

import java.util.ArrayList

data class ServerResponseTestConfig(
    val testServers: ArrayList<ServerResponseTestServer>,
    val packetSizeBytes: Int,
    val packetCount: Int,
    val timeoutMs: Long,
    val packetDelayMs: Int,
    val testServerDefault: String,
    /** The servers' UDP echo port. */
    val port: Int = 7
)
