/*
 * Holds GSM cell identity and signal readings, each nullable and defaulting to null.
 */
package model

data class GsmCellInfo(
    val cid: Int? = null,
    val lac: Int? = null,
    val mcc: String? = null,
    val mnc: String? = null,
    val arfcn: Int? = null,
    val bsic: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null
)
