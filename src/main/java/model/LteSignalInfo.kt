/*
 * Holds LTE signal quality readings, each nullable.
 */
package model

data class LteSignalInfo(
    val rsrp: Int? = null,
    val rsrq: Int? = null,
    val rssnr: Int? = null,
    val cqi: Int? = null
)
