/*
 * Holds display network type, override type and update time, all nullable.
 */
package model

data class DisplayInfo(
    val networkType: Int? = null,
    val overrideNetworkType: Int? = null,
    val updateTime: Long? = null
)
