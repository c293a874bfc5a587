package model

data class ScreenState(
    val on: Boolean? = null,
    val locked: Boolean? = null
)
