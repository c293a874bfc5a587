package model

data class PublicIpInfo(
    val ip: String? = null,
    val timestamp: Long? = null,
    val ips: String? = null
) {
    // The names the connectivity assistant's TelemetryMapper reads.
    val lastPublicIp get() = ip
}
