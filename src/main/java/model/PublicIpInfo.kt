package model

data class PublicIpInfo(
    val ip: String? = null,
    val timestamp: Long? = null,
    val ips: String? = null
)
