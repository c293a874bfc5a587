package app.config3

/** Whether the SDK polls every subscription's call state for the call triggers. */
data class TelephonyConfig(val collectionEnabled: Boolean = false)
