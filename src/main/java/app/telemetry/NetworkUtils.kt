package app.telemetry

import app.config3.ClientSpec
import app.result.Mapper
import app.sync.Task
import app.trigger.TriggerSource
import app.util2.AppUtils
import com.google.android.gms.internal.measurement.y9_2
import java.io.IOException
import java.net.Socket
import java.util.Objects
import location.LocationUpdateListener
import measurements.DownloadThroughputResult
import media.NoOpRenderer
import media.Renderer
import media.TrackEvent
import media.TrackListener
import streams.BufferedDataSink
import streams.BufferedDataSource
import streams.DataSink
import streams.DataSource
import streams.InputStreamDataSource
import streams.OutputStreamDataSink
import streams.SocketTimeout
import streams.StreamUtils
import streams.TimeoutDataSink
import streams.TimeoutDataSource
import video.VideoConfigListener

/**
 * The listener and renderer callbacks do nothing; createRenderer ignores its size arguments and
 * returns a new NoOpRenderer on every call.
 */
class NetworkUtils :
    FlagSupplier,
    LocationUpdateListener,
    TrackListener,
    VideoConfigListener,
    Mapper<DownloadThroughputResult> {

    override fun onVideoConfig(videoConfigItem: ClientSpec) = Unit

    override fun onEvent(event: TrackEvent) = Unit

    override fun createRenderer(width: Int, height: Int): Renderer = NoOpRenderer()

    override fun onReady() = Unit

    /**
     * Speed, test size, status, DNS lookup time, TTFA and TTFB are always put, possibly as null;
     * the remaining keys go through putIfNotNull.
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

    override fun getVersionCode(): Any {
        MeasurementFlags.flags
        return y9_2.m.zza().f()
    }

    companion object {
        /** Returns a buffered source reading from this source. */
        @JvmStatic
        fun DataSource.buffer(): BufferedDataSource {
            return BufferedDataSource(this)
        }

        /** Returns a buffered sink writing to this sink. */
        @JvmStatic
        fun DataSink.buffer(): BufferedDataSink {
            return BufferedDataSink(this)
        }

        @JvmStatic
        fun AssertionError.isAndroidGetsocknameError(): Boolean {
            // The logger value is read and discarded.
            StreamUtils.logger
            if (this.cause == null) return false
            val message = this.message ?: return false

            return message.contains("getsockname failed")
        }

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

        /** Returns a sink writing to this socket's output stream under a socket timeout. */
        @JvmStatic
        @Throws(IOException::class)
        fun Socket.sink(): TimeoutDataSink {
            StreamUtils.logger
            val timeout = SocketTimeout(this)
            val output = getOutputStream()
            return TimeoutDataSink(timeout, OutputStreamDataSink(output, timeout))
        }

        /** Returns a source reading from this socket's input stream under a socket timeout. */
        @JvmStatic
        @Throws(IOException::class)
        fun Socket.source(): TimeoutDataSource {
            StreamUtils.logger
            val timeout = SocketTimeout(this)
            val input = getInputStream()
            return TimeoutDataSource(timeout, InputStreamDataSource(input, timeout))
        }

        @JvmField
        val instance = NetworkUtils()

        /**
         * Each array groups alternative getter method names for one LTE metric.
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
