/*
 * Holds a physical channel config string and its timestamp.
 */
package model

data class PhysicalChannelInfo(
    val configString: String? = null,
    val configTimestamp: Long? = null
)
