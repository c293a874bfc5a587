package model

import app.config3.ServerResponseTestServer

/**
 * Server selection for the speed test: latency thresholds per network generation and the server lists.
 */
data class SpeedTestNetworkInfo(
    val latencyThreshold: Int,
    val latencyThreshold2g: Int,
    val latencyThreshold2gp: Int,
    val latencyThreshold3g: Int,
    val latencyThreshold3gp: Int,
    val latencyThreshold4g: Int,
    val selectionMethod: String,
    val downloadServers: ArrayList<ServerResponseTestServer>,
    val uploadServers: ArrayList<ServerResponseTestServer>,
    val latencyServers: ArrayList<ServerResponseTestServer>
)
