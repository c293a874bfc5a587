package model

/**
 * Holds battery readings as nullable fields that default to null, so any subset can be set. The
 * getters at the end return existing fields under other names.
 */
data class BatteryInfo(
    val level: Int? = null,
    val scale: Int? = null,
    val health: Int? = null,
    val plugged: Int? = null,
    val status: Int? = null,
    val technology: String? = null,
    val temperature: Int? = null,
    val voltage: Int? = null,
    val present: Boolean? = null,
    val currentAverage: Long? = null,
    val currentNow: Long? = null,
    val chargeCounter: Long? = null,
    val energyCounter: Long? = null
) {
    // The names the connectivity assistant's TelemetryMapper reads.
    val tech get() = technology
    /**
     * Returns temperature unchanged.
     */
    val temp get() = temperature
    /**
     * Returns voltage unchanged.
     */
    val volt get() = voltage
}
