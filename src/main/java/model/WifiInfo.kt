/*
 * Holds Wi-Fi connection, scan and timing details: BSSID, SSID, frequencies, link speeds, RSSI,
 * security and Passpoint data, and durations for obtaining an IP address and authenticating. Every
 * field is nullable and defaults to null. The getters at the end return existing fields under
 * other names.
 */
package model

data class WifiInfo(
    val bssid: String? = null,
    val freq: Int? = null,
    val ssid: String? = null,
    val hiddenSsid: Boolean? = null,
    val linkSpeed: Int? = null,
    val rssi: Int? = null,
    val ip: String? = null,
    val supplicantState: String? = null,
    val capabilities: String? = null,
    val centerFreq0: Int? = null,
    val centerFreq1: Int? = null,
    val channelWidth: Int? = null,
    val freqMhz: Int? = null,
    val is80211mc: Boolean? = null,
    val passpoint: Boolean? = null,
    val level: Int? = null,
    val operatorName: String? = null,
    val venueName: String? = null,
    val scanAge: Long? = null,
    val wifiOn: Boolean? = null,
    val standard: Int? = null,
    val subscriptionId: Int? = null,
    val txLinkSpeedMbps: Int? = null,
    val rxLinkSpeedMbps: Int? = null,
    val provisionerCarrierName: String? = null,
    val currentSecurityType: Int? = null,
    val infoString: String? = null,
    val obtainingIpAddressDuration: Long? = null,
    val authenticationDuration: Long? = null
) {
    // The names the connectivity assistant's TelemetryMapper reads.
    val centerFq0 get() = centerFreq0
    /**
     * Returns centerFreq1 unchanged.
     */
    val centerFq1 get() = centerFreq1
    /**
     * Returns freqMhz, not the separate freq field.
     */
    val fq get() = freqMhz
}
