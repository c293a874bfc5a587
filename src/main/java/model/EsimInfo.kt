package model

data class EsimInfo(
    val enabled: Boolean? = null,
    val osVersion: String? = null,
    val cardIdForDefaultEuicc: Int? = null
)
