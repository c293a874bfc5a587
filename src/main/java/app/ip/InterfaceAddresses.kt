package app.ip

/** The addresses of one network interface, by its display name. */
data class InterfaceAddresses(val addresses: List<IpAddressEntry>, val name: String)
