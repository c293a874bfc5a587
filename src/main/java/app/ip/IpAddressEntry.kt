/*
 * One address of a network interface, flagged when it is IPv6.
 */
package app.ip

data class IpAddressEntry(val address: String, val isIpv6: Boolean)
