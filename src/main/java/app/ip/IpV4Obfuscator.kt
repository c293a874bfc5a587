package app.ip

/** Keeps the first three octets of an IPv4 address: 203.0.113.7 gives 203.0.113.0. */
class IpV4Obfuscator : IpObfuscator {
    override fun obfuscate(address: String?): String? {
        val octets = address?.split('.') ?: return null
        if (octets.size != 4 || octets.any { it.toIntOrNull() !in 0..255 }) return null
        return octets.take(3).joinToString(".") + ".0"
    }
}
