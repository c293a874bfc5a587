package model

data class EsimInfo(
    val enabled: Boolean? = null,
    val osVersion: String? = null,
    val cardIdForDefaultEuicc: Int? = null
) {
    // The names the connectivity assistant's TelemetryMapper reads.
    val isEnabled get() = enabled
}
