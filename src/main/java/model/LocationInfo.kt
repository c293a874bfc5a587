/*
 * Holds a location fix's coordinates, accuracy, age, speed, provider and mock flag, all nullable.
 */
package model

data class LocationInfo(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val altitude: Double? = null,
    val accuracy: Double? = null,
    val age: Long? = null,
    val mockingEnabled: Boolean? = null,
    val speed: Double? = null,
    val time: Long? = null,
    val provider: String? = null
)
