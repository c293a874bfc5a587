package app.ping

/**
 * One hop of a traceroute: the address that answered at [hopNumber], and whether it was the
 * destination itself.
 */
class TracerouteHop(
    val hopNumber: Int,
    val ipAddress: String,
    val packetCount: Int,
    val reachedDestination: Boolean
) {
    /** The address as reported; hops that did not answer carry "*". */
    fun formattedIpAddress(): String = ipAddress
}
