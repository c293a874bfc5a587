package app.state

/** Whether a connection is ready, active, enabled and available. */
interface ConnectionStateFlags {
    fun isReady(): Boolean
    fun isActive(): Boolean
    fun isEnabled(): Boolean
    fun isAvailable(): Boolean
}
