/*
 * Settings for the ping and traceroute tests: targets, packet count, size and interval, timeouts,
 * hop limits and start hops, and the IP masking values.
 */
package app.config3

data class IcmpTestConfig(
    val destination: String,
    val destinations: List<String>,
    val count: Int,
    val testTimeout: Long,
    val packetSize: Int,
    val interval: Int,
    val pingArguments: String,
    val tracerouteEnabled: Boolean,
    val queueLength: Int,
    val timeout: Int,
    val maxHops: Int,
    val tracerouteTimeout: Int,
    val hopPacketCount: Int,
    val wifiStartHop: Int,
    val ipv4Mask: String,
    val ipv6Prefix: String,
    val ipMaskLevel: Int,
    val startHop: Int,
    val tracerouteFlag: Boolean,
    val wifiTracerouteFlag: Boolean,
    /** The ping command, `%s` standing for "6" on IPv6. */
    val pingBinary: String = "/system/bin/ping%s"
) {
    /**
     * Returns timeout unchanged. tracerouteTimeout is a separate field.
     */
    val hopTimeout: Int get() = timeout
}
