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
    val hopTimeoutEnabled: Boolean
) {
    val hopTimeout: Int get() = timeout
}
