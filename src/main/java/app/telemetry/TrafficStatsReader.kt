package app.telemetry

import android.net.TrafficStats

/**
 * The bytes an app uid has received and sent since boot.
 */
class TrafficStatsReader {
    fun getRxBytes(uid: Int): Long = TrafficStats.getUidRxBytes(uid)

    fun getTxBytes(uid: Int): Long = TrafficStats.getUidTxBytes(uid)

    fun getTotalBytes(uid: Int): Long = getRxBytes(uid) + getTxBytes(uid)
}
