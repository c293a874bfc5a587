/*
 * Masks an IPv6 address to its first 48 bits; text without a colon or not parsing as IPv6 gives
 * null.
 */
package app.ip

import java.net.Inet6Address
import java.net.InetAddress

/** Keeps the /48 routing prefix of an IPv6 address: 2001:db8:1:2::5 gives 2001:db8:1::. */
class IpV6Obfuscator : IpObfuscator {
    override fun obfuscate(address: String?): String? {
        if (address == null || !address.contains(':')) return null
        val bytes = (try { InetAddress.getByName(address.substringBefore('%')) } catch (e: Exception) { null }
            as? Inet6Address)?.address ?: return null
        bytes.fill(0, 6, 16)
        // The host address comes back unabbreviated, so the trailing zero groups collapse:
        // 2001:db8:1:0:0:0:0:0 becomes 2001:db8:1::.
        return InetAddress.getByAddress(bytes).hostAddress?.replace(Regex("(:0)+$"), "::")
    }
}
