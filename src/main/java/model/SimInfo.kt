/*
 * Holds SIM carrier ids, names, state, group id and APN, each nullable.
 */
package model

data class SimInfo(
    val carrierId: Int? = null,
    val carrierName: String? = null,
    val specificCarrierId: Int? = null,
    val specificCarrierName: String? = null,
    val state: Int? = null,
    val groupIdLevel1: String? = null,
    val accessPointName: String? = null
)
