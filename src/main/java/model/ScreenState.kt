package model

data class ScreenState(
    val on: Boolean? = null,
    val locked: Boolean? = null
) {
    // The names the connectivity assistant's TelemetryMapper reads.
    val screenOn get() = on
    val screenLocked get() = locked
}
