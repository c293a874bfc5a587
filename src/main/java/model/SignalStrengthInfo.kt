/*
 * Holds generic, CDMA and EVDO signal figures plus a string form and time, all nullable.
 */
package model

data class SignalStrengthInfo(
    val signalStrength: Int? = null,
    val bitErrorRate: Int? = null,
    val cdmaDbm: Int? = null,
    val cdmaEcio: Int? = null,
    val evdoDbm: Int? = null,
    val evdoEcio: Int? = null,
    val evdoSnr: Int? = null,
    val stringValue: String? = null,
    val time: Long? = null
)
