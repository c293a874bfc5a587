package app.telemetry

import android.content.Context
import app.device.DeviceSdk
import app.dispatch.DateTimeRepository
import app.model.ReportEvent
import db.NetworkStateRepository

/**
 * The data one run of a task uses: the app's byte counts when it started and when its results were sent.
 */
class TaskNetworkStats(
    val context: Context,
    val trafficStatsReader: TrafficStatsReader,
    val dateTimeRepository: DateTimeRepository,
    val deviceSdk: DeviceSdk,
    val taskName: String,
    val inForeground: Boolean,
    val networkStateRepository: NetworkStateRepository?,
    val isManual: Boolean
) {
    val uid: Int = context.applicationInfo.uid

    var startRxBytes = 0L
    var startTxBytes = 0L
    var startTotalBytes = 0L
    var startTime = 0L

    var rxBytes = 0L
    var txBytes = 0L
    var totalBytes = 0L
    var endTime = 0L

    fun takeEndReadings() {
        rxBytes = trafficStatsReader.getRxBytes(uid) - startRxBytes
        txBytes = trafficStatsReader.getTxBytes(uid) - startTxBytes
        totalBytes = trafficStatsReader.getTotalBytes(uid) - startTotalBytes
        endTime = dateTimeRepository.currentTimeMillis()
    }

    /** This run's usage, counted as foreground or background use by [inForeground]; -1 where the network is not known. */
    fun toReportEvent(): ReportEvent {
        val fg = if (inForeground) 1L else 0L
        val bg = 1L - fg
        return ReportEvent(
            endTime, taskName, networkStateRepository?.getActiveNetworkType() ?: -1, networkStateRepository?.getNetworkSubtype() ?: -1,
            -1, fg.toInt(),
            totalBytes * fg, totalBytes * bg, txBytes * fg, txBytes * bg, rxBytes * fg, rxBytes * bg
        )
    }
}
