/*
 * Holds whether location is enabled; null when the value is unset.
 */
package model

data class LocationSettingsInfo(
    val enabled: Boolean? = null
)
