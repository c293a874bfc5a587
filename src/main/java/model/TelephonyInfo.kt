/*
 * Holds telephony state: call and data activity, roaming, network ids and names for the network
 * and the SIM, network types, modem counts, data permissions, metering, background restriction and
 * DNS servers. Every field is nullable and defaults to null, so callers set only what they read.
 */
package model

data class TelephonyInfo(
    val callState: Int? = null,
    val dataActivity: Int? = null,
    val dataState: Int? = null,
    val isNetworkRoaming: Boolean? = null,
    val capabilitySlicingSupported: Boolean? = null,
    val networkId: String? = null,
    val networkIdSim: String? = null,
    val networkName: String? = null,
    val networkNameSim: String? = null,
    val networkTypeInt: Int? = null,
    val voiceNetworkTypeInt: Int? = null,
    val activeModemCount: Int? = null,
    val supportedModemCount: Int? = null,
    val isDataCapable: Boolean? = null,
    val isDataConnectionAllowed: Boolean? = null,
    val dataDisabledReasons: String? = null,
    val equivalentHomePlmns: String? = null,
    val isActiveNetworkMetered: Boolean? = null,
    val restrictBackgroundStatus: Int? = null,
    val dnsServers: String? = null
)
