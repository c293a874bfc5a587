/*
 * Holds LTE cell identity, signal quality, timing advance and connection status, each nullable and
 * defaulting to null.
 */
package model

data class LteCellInfo(
    val ci: Int? = null,
    val pci: Int? = null,
    val tac: Int? = null,
    val mcc: String? = null,
    val mnc: String? = null,
    val earfcn: Int? = null,
    val asu: Int? = null,
    val rsrq: Int? = null,
    val rssnr: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null,
    val timingAdvance: Int? = null,
    val connectionStatus: Int? = null
)
