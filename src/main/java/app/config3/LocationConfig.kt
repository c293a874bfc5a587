package app.config3

/**
 * Location collection settings: request intervals, accuracy and the distance a new fix must move.
 */
data class LocationConfig(
    val maxAgeMs: Long,
    val minDistanceMeters: Long,
    val requestIntervalMs: Long,
    val fastestIntervalMs: Long,
    val backgroundIntervalMs: Long,
    val backgroundFastestIntervalMs: Long,
    val priority: Int,
    val expiryTimeSeconds: Long,
    val passiveOnly: Boolean,
    val requestTimeoutMs: Long,
    val numUpdates: Long,
    val locationProvider: Int
)
