/*
 * Holds one subscription's carrier, slot and card, its roles as data, SMS, voice or default SIM,
 * and its network ids. Every field is nullable and defaults to null.
 */
package model

data class SubscriptionInfo(
    val activeCount: Int? = null,
    val carrierName: String? = null,
    val dataRoaming: Int? = null,
    val displayName: String? = null,
    val id: Int? = null,
    val isDataSim: Boolean? = null,
    val isDefaultSim: Boolean? = null,
    val isSmsSim: Boolean? = null,
    val isVoiceSim: Boolean? = null,
    val mccmncList: String? = null,
    val networkId: Int? = null,
    val slotIndex: Int? = null,
    val cardId: Int? = null,
    val isEmbedded: Boolean? = null,
    val activeDataId: Int? = null
)
