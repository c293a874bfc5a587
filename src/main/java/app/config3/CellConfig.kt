/*
 * Holds the nrarfcnMin and nrarfcnMax bounds and the cell-info update interval in milliseconds.
 */
package app.config3

data class CellConfig(val nrarfcnMin: Long, val nrarfcnMax: Long, val cellInfoUpdateIntervalMs: Long)
