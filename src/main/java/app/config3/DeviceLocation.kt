/*
 * One location fix: its coordinates, provider, timing fields, motion and accuracy values,
 * satellite count and mock-provider flag.
 */
package app.config3

data class DeviceLocation(
    val latitude: Double,
    val longitude: Double,
    val provider: String,
    val elapsedRealTimeMillis: Long,
    val receiveTime: Long,
    val utcTime: Long,
    val altitude: Double,
    val speed: Float,
    val bearing: Float,
    val accuracy: Float,
    val satelliteCount: Int,
    val isFromMockProvider: Boolean
)
