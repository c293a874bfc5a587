/*
 * toMap flattens a download throughput result into THROUGHPUT_DOWNLOAD_* keys, and canExecute asks
 * each trigger source whether a task may run. The companion also holds a shared instance and
 * arrays of getter method names for LTE signal readings.
 */
package app.telemetry

import app.result.Mapper
import app.sync.Task
import app.trigger.TriggerSource
import app.util2.AppUtils
import java.util.Objects
import measurements.DownloadThroughputResult

/**
 * Turns a download throughput result into its telemetry map, and checks a task's triggers.
 */
class NetworkUtils :
    Mapper<DownloadThroughputResult, Map<String, Any?>> {

    /**
     * Speed, size, status and timing fields are put directly, so their keys are always present and
     * may hold null. The remaining fields go through AppUtils.putIfNotNull.
     */
    override fun toMap(downloadInfo: DownloadThroughputResult): Map<String, Any?> {
        val map = HashMap<String, Any?>()

        with(downloadInfo) {
            map["THROUGHPUT_DOWNLOAD_SPEED"] = downloadSpeed
            map["THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY"] = downloadSpeedTestBytesOnly
            AppUtils.putIfNotNull(map, "THROUGHPUT_DOWNLOAD_TEST_SERVER", testServer)
            AppUtils.putIfNotNull(map, "THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC", awsDiagnostic)
            map["THROUGHPUT_DOWNLOAD_TEST_SIZE"] = testSize
            map["THROUGHPUT_DOWNLOAD_TEST_STATUS"] = testStatus
            map["THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME"] = dnsLookupTime
            map["THROUGHPUT_DOWNLOAD_TTFA"] = ttfa
            map["THROUGHPUT_DOWNLOAD_TTFB"] = ttfb
            AppUtils.putIfNotNull(map, "THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION", awsEdgeLocation)
            AppUtils.putIfNotNull(map, "THROUGHPUT_DOWNLOAD_AWS_X_CACHE", awsXCache)
            AppUtils.putIfNotNull(map, "THROUGHPUT_DOWNLOAD_TIMES", downloadTimes)
            AppUtils.putIfNotNull(map, "THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES", cumulativeBytes)
            AppUtils.putIfNotNull(map, "THROUGHPUT_DOWNLOAD_EVENTS", events)
        }

        return map
    }

    companion object {
        @JvmStatic
        fun canExecute(task: Task, triggers: List<TriggerSource>): Boolean {
            val taskName = task.name
            for (it in triggers) {
                if (!it.shouldTrigger(task)) {
                    Objects.toString(it.getTriggerResult())
                    return false
                }
            }
            "$taskName Can execute"
            return true
        }

        @JvmField
        val instance = NetworkUtils()

        /**
         * Each of these arrays lists alternative method names for one LTE reading.
         */
        @JvmField
        val lteRsrpGetters = arrayOf("getLteRsrp", "getHtcLteRsrp", "getLteRSRP")

        @JvmField
        val lteRsrqGetters = arrayOf("getLteRsrq", "getHtcLteRsrq", "getLteRSRQ")

        @JvmField
        val lteRssnrGetters = arrayOf("getLteRssnr", "getLteSnr", "getLteRSSNR")

        @JvmField
        val lteCqiGetters = arrayOf("getLteCqi", "getltecqi")
    }
}
