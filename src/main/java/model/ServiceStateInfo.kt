/*
 * Holds operator, roaming, registration and carrier aggregation state, each nullable and
 * defaulting to null. The getters at the end return existing fields under the other names.
 */
package model

data class ServiceStateInfo(
    val isManual: Boolean? = null,
    val operatorAlphaLong: String? = null,
    val operatorNumeric: String? = null,
    val roaming: Boolean? = null,
    val state: Int? = null,
    val isUsingCarrierAggregation: Boolean? = null,
    val stringValue: String? = null,
    val cellBandwidths: String? = null,
    val updateTime: Long? = null,
    val networkRegistrationInfo: String? = null
) {
    // The names the connectivity assistant's TelemetryMapper reads.
    val operatorNum get() = operatorNumeric
    /**
     * Returns roaming unchanged.
     */
    val isRoaming get() = roaming
    /**
     * Returns isUsingCarrierAggregation unchanged.
     */
    val carrierAggregation get() = isUsingCarrierAggregation
}
