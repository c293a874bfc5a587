/*
 * Answers network-state queries from ConnectivityManager, WifiManager and the injected helpers.
 * Listener registration goes straight to NetworkCallbackMonitor, and every other value is read on
 * demand with nothing cached. DeviceSdk version checks choose between the newer
 * NetworkCapabilities calls and the older NetworkInfo ones. getConnectionState is the shared
 * routine behind isConnected, getCellularState and getWifiState.
 */
package app.data

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.config3.ConnectionState
import app.device.DeviceSdk
import app.ip.IpV4Obfuscator
import app.ip.IpV6Obfuscator
import app.network.NetworkCallbackMonitor
import permission.api.PermissionChecker
import com.raltatia.sdk.common.measurements.base.CurrentWifiStatus
import db.NetworkStateRepository
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

class NetworkInfoProvider(
    val deviceSdk: DeviceSdk,
    val wifiManager: WifiManager,
    val connectivityManager: ConnectivityManager,
    val networkCallbackMonitor: NetworkCallbackMonitor,
    val permissionChecker: PermissionChecker,
    val ipV4Obfuscator: IpV4Obfuscator,
    val ipV6Obfuscator: IpV6Obfuscator,
    val currentWifiStatus: CurrentWifiStatus
) : NetworkStateRepository {

    override fun addNetworkListener(listener: NetworkStateRepository.NetworkChangeListener) {
        networkCallbackMonitor.addNetworkListener(listener)
    }

    override fun addWifiListener(listener: NetworkStateRepository.WifiChangeListener) {
        networkCallbackMonitor.addWifiListener(listener)
    }

    /**
     * With no active network the type is -1, which describeNetworkType labels as None.
     */
    override fun getActiveNetworkType(): Int {
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        val networkType: Int = activeNetworkInfo?.type ?: -1

        "Network type: ${describeNetworkType(networkType)}"

        return networkType
    }

    override fun removeNetworkListener(listener: NetworkStateRepository.NetworkChangeListener) {
        networkCallbackMonitor.removeNetworkListener(listener)
    }

    override fun removeWifiListener(listener: NetworkStateRepository.WifiChangeListener) {
        networkCallbackMonitor.removeWifiListener(listener)
    }

    @SuppressLint("NewApi")
    override fun getRestrictBackgroundStatus(): Int? {
        // restrictBackgroundStatus is read only on Nougat or later; older versions get null.
        return if (deviceSdk.isAtLeastNougat()) {
            connectivityManager.restrictBackgroundStatus
        } else {
            null
        }
    }

    override fun getDnsServers(): ArrayList<String>? {
        val isNougat = deviceSdk.isAtLeastNougat()

        if (!isNougat || !deviceSdk.isAtLeastLollipop()) {
            return null
        }

        // Comparing with == true treats a null answer from the permission checker as not granted.
        val isCoarseLocationEnabled = permissionChecker.isCoarseLocationGranted() == true

        if (!isCoarseLocationEnabled) {
            return null
        }

        val addressList: MutableList<InetAddress> = mutableListOf()

        for (network in connectivityManager.allNetworks) {
            val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)

            if (networkCapabilities != null) {
                // The active network type is read again for every network in the loop, and that
                // type, not the iterated network, picks the transport accepted. For example, with
                // Wi-Fi active, a cellular network in allNetworks contributes no DNS servers.
                when (getActiveNetworkType()) {
                    // All mobile variants share one branch, which needs cellular transport plus
                    // internet capability.
                    ConnectivityManager.TYPE_MOBILE,
                    ConnectivityManager.TYPE_MOBILE_MMS,
                    ConnectivityManager.TYPE_MOBILE_SUPL,
                    ConnectivityManager.TYPE_MOBILE_DUN,
                    ConnectivityManager.TYPE_MOBILE_HIPRI -> {
                        val isTransportCellular =
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        val canAddDnsToList =
                            isTransportCellular &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

                        if (canAddDnsToList) {
                            val networkLinkProperties: LinkProperties? = connectivityManager.getLinkProperties(network)

                            if (networkLinkProperties != null) {
                                addressList.addAll(networkLinkProperties.dnsServers)
                            }
                        }
                    }

                    // WiMAX is grouped with Wi-Fi and so needs Wi-Fi transport. Any other active
                    // type, including -1, matches no branch and adds nothing.
                    ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> {
                        val isTransportWifi =
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        val canAddDnsToList =
                            isTransportWifi &&
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

                        if (canAddDnsToList) {
                            val networkLinkProperties: LinkProperties? = connectivityManager.getLinkProperties(network)

                            if (networkLinkProperties != null) {
                                addressList.addAll(networkLinkProperties.dnsServers)
                            }
                        }
                    }
                }
            }

        }

        val dnsServerList = arrayListOf<String>()

        for (address in addressList) {
            // For example, a 192.168.x.x or fe80:: server yields null here and is skipped below.
            val obfuscatedAddress = if (address.isSiteLocalAddress || address.isLinkLocalAddress) { // Local addresses are left out
                null
            } else {
                when (address) {
                    is Inet4Address -> ipV4Obfuscator.obfuscate( address.hostAddress)
                    is Inet6Address -> ipV6Obfuscator.obfuscate( address.hostAddress)
                    else -> address.hostAddress
                }
            }

            if (obfuscatedAddress != null) {
                dnsServerList.add(obfuscatedAddress)
            }
        }

        return if (dnsServerList.isEmpty()) null else dnsServerList
    }

    @SuppressLint("NewApi")
    override fun getNetworkSubtype(): Int {
        if (deviceSdk.isAtLeastLollipop()) {
            for (network in connectivityManager.allNetworks) {
                val networkInfo = connectivityManager.getNetworkInfo(network)

                if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    return networkInfo.subtype
                }
            }
        }

        return TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    override fun isMetered(): Boolean? {
        // The metered flag is reported only when coarse location is granted; otherwise null is
        // returned.
        return if (permissionChecker.isCoarseLocationGranted() == true) {
            connectivityManager.isActiveNetworkMetered
        } else {
            null
        }
    }

    /**
     * Cellular is checked first, and Wi-Fi only if cellular is not CONNECTED. UNKNOWN counts as
     * not connected, so the result is false with no active network, and also when only an Ethernet
     * network is connected.
     */
    override fun isConnected(): Boolean {
        val cellularConnected = getConnectionState(
            NetworkCapabilities.TRANSPORT_CELLULAR,
            ConnectivityManager.TYPE_MOBILE
        ) == ConnectionState.CONNECTED

        return cellularConnected || getConnectionState(
            NetworkCapabilities.TRANSPORT_WIFI,
            ConnectivityManager.TYPE_WIFI
        ) == ConnectionState.CONNECTED
    }

    /**
     * Reports whether the active network uses the given transport. On Q and later this uses
     * NetworkCapabilities and expectedConnectedTransport; earlier versions use the legacy
     * NetworkInfo type and expectedTransportType. UNKNOWN means no active network data, while
     * DISCONNECTED means another network is active or the matching one is not connected.
     */
    @SuppressLint("NewApi")
    fun getConnectionState(
        expectedConnectedTransport: Int,
        expectedTransportType: Int
    ): ConnectionState {
        return if (deviceSdk.isAtLeastQ()) {
            val activeNetworkCapabilities = connectivityManager
                .getNetworkCapabilities(connectivityManager.activeNetwork)

            if (activeNetworkCapabilities == null) {
                ConnectionState.UNKNOWN
            } else {
                if (activeNetworkCapabilities.hasTransport(expectedConnectedTransport)) {
                    ConnectionState.CONNECTED
                } else {
                    ConnectionState.DISCONNECTED
                }
            }
        } else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo

            val isNetworkConnected = activeNetworkInfo?.isConnected

            // A null flag can only come from a null activeNetworkInfo, because
            // NetworkInfo.isConnected returns a plain boolean.
            val hasNoConnections = isNetworkConnected == null

            if (hasNoConnections) {
                return ConnectionState.UNKNOWN
            }

            // For example, an active, connected TYPE_WIFI network checked against TYPE_MOBILE
            // gives false here, and so DISCONNECTED.
            val isExpectedTransportConnected = (
                activeNetworkInfo?.type == expectedTransportType
                    && isNetworkConnected
                    ?: false)

            describeNetworkType(activeNetworkInfo?.type)

            activeNetworkInfo?.isConnected
            "expectedConnectedTransport: $isExpectedTransportConnected"


            if (isExpectedTransportConnected) {
                ConnectionState.CONNECTED
            } else {
                ConnectionState.DISCONNECTED
            }
        }
    }

    override fun getWifiInfo(): String {
        return currentWifiStatus.getStatus()
    }

    @SuppressLint("InlinedApi")
    override fun getCellularState(): ConnectionState {
        return getConnectionState(
            NetworkCapabilities.TRANSPORT_CELLULAR,
            ConnectivityManager.TYPE_MOBILE
        )
    }

    override fun isWifiEnabled(): Boolean {
        return wifiManager.isWifiEnabled
    }

    /**
     * The SSID can arrive wrapped in double quotes, and removeSurrounding strips them only when
     * both ends carry one. A null connection info or SSID gives null.
     */
    override val ssid: String?
        get() = wifiManager.connectionInfo?.ssid?.removeSurrounding("\"")

    @SuppressLint("InlinedApi")
    override fun getWifiState(): ConnectionState {
        return getConnectionState(
            NetworkCapabilities.TRANSPORT_WIFI,
            ConnectivityManager.TYPE_WIFI
        )
    }

    companion object {
        /**
         * Builds a readable label that keeps the raw number. For example, -1 gives "None (-1)",
         * while null or any unlisted type such as WiMAX gives "Unknown type".
         */
        @JvmStatic
        fun describeNetworkType(networkType: Int?): String {
            val networkTypeDescription = when (networkType) {
                ConnectivityManager.TYPE_WIFI -> {
                    "WIFI ($networkType)"
                }
                ConnectivityManager.TYPE_MOBILE -> {
                    "Mobile ($networkType)"
                }
                -1 -> {
                    "None ($networkType)"
                }
                else -> {
                    "Unknown type ($networkType)"
                }
            }

            return networkTypeDescription
        }
    }
}
