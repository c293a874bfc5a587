/*
 * Data caps in kilobytes for cellular and Wi-Fi, plus a minimum free space, also in kilobytes.
 */
package app.config3

data class DataLimitsConfig(val cellularLimitKb: Long, val wifiLimitKb: Long, val minFreeSpaceKb: Long)
