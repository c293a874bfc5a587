/*
 * Holds WCDMA cell identity and signal readings, each nullable and defaulting to null.
 */
package model

data class WcdmaCellInfo(
    val cid: Int? = null,
    val lac: Int? = null,
    val mcc: String? = null,
    val mnc: String? = null,
    val psc: Int? = null,
    val uarfcn: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null
)
