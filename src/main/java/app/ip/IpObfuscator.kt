package app.ip

/** Hides the host part of an IP address; null when the text is not an address of its kind. */
interface IpObfuscator {
    fun obfuscate(address: String?): String?
}
