/*
 * Holds a public IP lookup result; ip and isNotVpn may be null.
 */
package app.config3

data class PublicIp(val networkConnectionType: Int, val ip: String?, val time: Long, val isNotVpn: Boolean?)
