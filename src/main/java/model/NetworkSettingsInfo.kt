/*
 * Holds data, network mode, airplane and tethering settings, each nullable and unset by default.
 */
package model

data class NetworkSettingsInfo(
    val dataEnabled: Boolean? = null,
    val preferredNetworkMode: Int? = null,
    val adaptiveConnectivityEnabled: Boolean? = null,
    val isAirplaneModeOn: Boolean? = null,
    val isTethering: Boolean? = null
)
