/*
 * Holds one Int per listed permission, null when unset.
 */
package model

data class PermissionInfo(
    val readPhoneState: Int? = null,
    val readBasicPhoneState: Int? = null,
    val accessFineLocation: Int? = null,
    val accessCoarseLocation: Int? = null,
    val accessBackgroundLocation: Int? = null
)
