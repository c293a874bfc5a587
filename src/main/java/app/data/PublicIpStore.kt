/*
 * Looks up the public IP through the injected resolver, lists the device's local interface
 * addresses as JSON, and keeps the latest public IP in KeyValueRepository. savePublicIp writes
 * three keys: the last IP, its time, and a JSON object of entries keyed by network connection
 * type. Each new save replaces the entry for its own type, and clearCache removes all three keys.
 */
package app.data

import app.config3.PublicIp
import app.ip.InterfaceAddresses
import app.ip.IpAddressEntry
import app.ip.IpObfuscator
import app.storage.KeyValueRepository
import com.google.android.gms.internal.measurement.c_2
import db.ConfigRepository
import db.PublicIpRepository
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PublicIpStore(
    val configRepository: ConfigRepository,
    val deviceIpResolver: c_2,
    val keyValueRepository: KeyValueRepository
) : PublicIpRepository {
    /**
     * These are the storage keys; renaming any of them leaves values saved under the old name
     * unread.
     */
    private val LAST_PUBLIC_IP = "last_public_ip"
    private val LAST_PUBLIC_IP_TIME = "last_public_ip_time"
    private val LAST_PUBLIC_IP_JSON = "last_public_ips"
    override fun clearCache() {
        keyValueRepository.remove(LAST_PUBLIC_IP) // Clear last public IP from key-value store
        keyValueRepository.remove(LAST_PUBLIC_IP_TIME) // Clear the time of the last recorded public IP
        keyValueRepository.remove(LAST_PUBLIC_IP_JSON) // Clear the JSON string containing all public IPs
    }

    /**
     * Any exception, including one from reading the config, yields null instead of propagating.
     */
    override fun getPublicIp(): String? {
        return try {
            val publicApiConfig = configRepository.getConfig().apiConfig.publicIpEndpoint
            deviceIpResolver.a(publicApiConfig)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns a JSON array with one object per interface that has a non-loopback IPv4 or IPv6
     * address, shaped as {name: {ipv4, ipv6}}. An exception while listing stops the scan, but
     * interfaces already gathered are still written out.
     */
    override fun getLocalIpJson(): String {
        val localIpContainer = ArrayList<InterfaceAddresses>()

        try {
            val networkInterfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                val displayName = networkInterface.displayName
                val inetAddresses: Enumeration<InetAddress> = networkInterface.inetAddresses
                val addresses = ArrayList<IpAddressEntry>()

                while (inetAddresses.hasMoreElements()) {
                    val address = inetAddresses.nextElement()
                    address.toString()
                    if (!address.isLoopbackAddress) {
                        if (address is Inet6Address) {
                            // Strip the interface scope suffix from the IPv6 address
                            addresses.add(IpAddressEntry(address.hostAddress.replace("%$displayName", ""), true))
                        } else if (address is Inet4Address) {
                            addresses.add(IpAddressEntry(address.hostAddress, false))
                        }
                    }
                }

                if (addresses.isNotEmpty()) {
                    localIpContainer.add(InterfaceAddresses(addresses, displayName))
                }
            }
        } catch (e: Exception) { }

        val localIpsJson = JSONArray()

        for (localIpAddresses: InterfaceAddresses in localIpContainer) {
            val jsonObject = JSONObject()

            try {
                val addr = JSONObject()

                // put replaces an existing key, so an interface with several addresses of one
                // family keeps only the last one of that family.
                for (ipAddr in localIpAddresses.addresses) {
                    if (ipAddr.isIpv6) {
                        addr.put("ipv6", (deviceIpResolver.c as IpObfuscator).obfuscate(ipAddr.address))
                    } else {
                        addr.put("ipv4", (deviceIpResolver.b as IpObfuscator).obfuscate(ipAddr.address))
                    }
                }

                // A JSONException drops this interface's entry, but the possibly empty object is
                // still added to the array.
                jsonObject.put(localIpAddresses.name, addr)
            } catch (e: JSONException) { }

            localIpsJson.put(jsonObject)
        }

        return localIpsJson.toString()
    }


    /**
     * The combined JSON holds one entry per connection type. For example, saving a Wi-Fi IP
     * replaces the earlier Wi-Fi entry, while a stored mobile entry stays.
     */
    override fun savePublicIp(publicIp: PublicIp) {
        val publicIpString = publicIp.ip
        keyValueRepository.putString(LAST_PUBLIC_IP, publicIpString.orEmpty())

        val publicIpTime = publicIp.time
        keyValueRepository.putLong(LAST_PUBLIC_IP_TIME, publicIpTime)

        // Stored JSON that is missing or cannot be parsed falls back to a fresh empty object, so a
        // bad stored value does not stop the save.
        val oldJsonString: String = keyValueRepository.getString(LAST_PUBLIC_IP_JSON, "{}") ?: "{}"

        val newIpNetworkConnectionType = publicIp.networkConnectionType
        val newIpIsNotVpn = publicIp.isNotVpn

        var json = JSONObject()
        if (oldJsonString.isNotEmpty()) {
            try {
                json = JSONObject(oldJsonString)
            } catch (ignored: JSONException) {
            }
        }

        var newJsonObj: JSONObject? = JSONObject()

        try {
            // putOpt skips null values, so a null IP or flag is left out of the entry rather than
            // stored as JSON null.
            newJsonObj!!.putOpt("network_connection_type", newIpNetworkConnectionType)
                .putOpt("public_ip", publicIpString)
                .putOpt("time", publicIpTime)
                .putOpt("nc_is_not_vpn", newIpIsNotVpn)
        } catch (jsonException: JSONException) {
            newJsonObj = null
        }

        try {
            // With a null entry, putOpt adds nothing, so a failed entry leaves the earlier one for
            // that type in place.
            json.putOpt(newIpNetworkConnectionType.toString(), newJsonObj)
        } catch (ignored: JSONException) {
        }

        keyValueRepository.putString(LAST_PUBLIC_IP_JSON, json.toString()!!)
    }
}
