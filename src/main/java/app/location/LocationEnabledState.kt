package app.location

/** Whether any location provider is on. */
data class LocationEnabledState(val enabled: Boolean)
