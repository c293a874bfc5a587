/*
 * Holds CDMA and EVDO cell identity, position and signal readings, each nullable and defaulting to
 * null.
 */
package model

data class CdmaCellInfo(
    val bsid: Int? = null,
    val sysId: Int? = null,
    val netId: Int? = null,
    val lat: Int? = null,
    val lng: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val ecio: Int? = null,
    val level: Int? = null,
    val evdoDbm: Int? = null,
    val evdoEcio: Int? = null,
    val evdoLevel: Int? = null,
    val evdoSnr: Int? = null
)
