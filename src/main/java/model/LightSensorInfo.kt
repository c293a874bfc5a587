/*
 * Holds a light sensor value and its accuracy, both nullable.
 */
package model

data class LightSensorInfo(
    val light: Double? = null,
    val accuracy: Double? = null
)
