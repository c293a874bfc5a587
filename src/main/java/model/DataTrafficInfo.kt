/*
 * Holds traffic counters split by Wi-Fi and cellular and by transmit and receive: bytes, packets
 * and drops. A second set of counters uses the tot prefix, and interval sits alongside them. Every
 * field is a nullable Long that defaults to null, so a record can carry any subset of the
 * counters.
 */
package model

data class DataTrafficInfo(
    val txBytesWifi: Long? = null,
    val rxBytesWifi: Long? = null,
    val txBytesCell: Long? = null,
    val rxBytesCell: Long? = null,
    val interval: Long? = null,
    val txDropsWifi: Long? = null,
    val txPacketsWifi: Long? = null,
    val txDropsCell: Long? = null,
    val txPacketsCell: Long? = null,
    val rxDropsWifi: Long? = null,
    val rxPacketsWifi: Long? = null,
    val rxDropsCell: Long? = null,
    val rxPacketsCell: Long? = null,
    val totTxDropsWifi: Long? = null,
    val totTxPacketsWifi: Long? = null,
    val totTxDropsCell: Long? = null,
    val totTxPacketsCell: Long? = null,
    val totRxDropsWifi: Long? = null,
    val totRxPacketsWifi: Long? = null,
    val totRxDropsCell: Long? = null,
    val totRxPacketsCell: Long? = null,
    val totRxBytesCell: Long? = null,
    val totRxBytesWifi: Long? = null,
    val totTxBytesCell: Long? = null,
    val totTxBytesWifi: Long? = null
)
