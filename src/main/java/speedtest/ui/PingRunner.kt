package speedtest.ui

import android.os.SystemClock
import app.ping.ResultCode
import java.net.HttpURLConnection
import java.net.URLConnection
import java.util.Random
import java.util.Timer
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.timerTask
import app.throughput.PingRunner as DownloadEngine

/**
 * The upload engine's shared state: bytes written in [chunkSize] chunks, the samples taken every
 * [samplingInterval] milliseconds, the time the server had all the bytes and the final rate. Byte
 * counts are read as the download engine reads them.
 */
object PingRunner {
    const val chunkSize = 10_000

    @Volatile
    var mWriteByteCountCumlative = 0L

    @Volatile
    var finalResult = 0.0

    /** When all the bytes were out, in elapsed-realtime milliseconds and nanoseconds. */
    @Volatile
    var last_success_time = 0L

    @Volatile
    var db_last_success_time = 0L

    /** When the first byte was written, in elapsed-realtime nanoseconds. */
    @Volatile
    var db_first_byte_done = 0L

    /** Set once the server has answered the upload. */
    val finalThroughput = AtomicBoolean(false)

    /** Set when the connection changes during the test: the download engine's flag. */
    val connectionChanged: AtomicBoolean get() = DownloadEngine.cachedContext

    var samplingInterval = 0L
    var samplingEnabled = false
    var throughputSamples: ArrayList<LongArray>? = null

    /** Takes a sample of the bytes written every sampling interval. */
    class SamplerTask {
        private var timer: Timer? = null

        fun start() {
            val started = System.nanoTime()
            timer = Timer("upload-sampler", true).apply {
                scheduleAtFixedRate(timerTask {
                    val list = throughputSamples
                    if (list != null) {
                        synchronized(list) { list.add(longArrayOf((System.nanoTime() - started) / 1_000_000, mWriteByteCountCumlative)) }
                    }
                }, samplingInterval, samplingInterval)
            }
        }

        fun stop() {
            timer?.cancel()
        }
    }

    val samplerTask = SamplerTask()

    fun startSampling(task: SamplerTask) = task.start()

    fun stopSampling(task: SamplerTask) = task.stop()

    fun reset() {
        mWriteByteCountCumlative = 0L
        finalResult = 0.0
        throughputSamples = null
        connectionChanged.set(false)
    }

    fun readByteCount(received: Boolean, mode: Int, uid: Int): Long = DownloadEngine.readByteCount(received, mode, uid)

    /** Readies the connection to send [size] bytes in chunks with the given method. */
    fun prepareConnection(connection: URLConnection, size: Int, method: String): HttpURLConnection {
        val http = connection as HttpURLConnection
        http.doOutput = true
        http.requestMethod = method
        http.setChunkedStreamingMode(chunkSize)
        http.connectTimeout = 10000
        http.readTimeout = 10000
        return http
    }

    /** Enough chunks of random bytes for [size] bytes. */
    fun createBuffers(size: Int): Array<ByteArray> {
        val random = Random()
        return Array((size + chunkSize - 1) / chunkSize) { ByteArray(chunkSize).also(random::nextBytes) }
    }

    /**
     * Watches the sent byte count until the whole upload is out, noting the time, or the deadline
     * passes, or the server answers first.
     */
    class SampleTask(
        private val stopTime: Long,
        private val uploadByteCount: Int,
        private val mode: Int,
        private val uid: Int,
        private val cumulativeStart: Long
    ) : Callable<ResultCode> {
        override fun call(): ResultCode {
            while (true) {
                val sent = if (mode == 3) mWriteByteCountCumlative else readByteCount(false, mode, uid) - cumulativeStart
                if (sent >= uploadByteCount) {
                    db_last_success_time = SystemClock.elapsedRealtimeNanos()
                    last_success_time = SystemClock.elapsedRealtime()
                    return ResultCode.COMPLETED
                }
                if (SystemClock.elapsedRealtime() >= stopTime) {
                    return ResultCode.TIMEOUT
                }
                if (finalThroughput.get()) {
                    return ResultCode.ERROR
                }
                Thread.sleep(10)
            }
        }
    }

    /**
     * Records a finished upload: the server's answer decides the code; the throughput is the
     * upload's size, and the rate the bytes written, over the time from the first byte to the
     * last, in kilobits per second.
     */
    fun record(
        data: MeasurementData, responseCode: Int, firstByteNanos: Long, cumulativeStart: Long,
        uploadByteCount: Int, connection: HttpURLConnection
    ) {
        // A span below the clock's tick (a fast local upload) counts as one millisecond, so the rates stay finite.
        val seconds = (db_last_success_time - firstByteNanos).coerceAtLeast(1_000_000L) / 1e9
        data.transferredBytes = mWriteByteCountCumlative
        if (responseCode in 200..299) {
            data.throughput = uploadByteCount * 8 / 1000.0 / seconds
            data.rate = mWriteByteCountCumlative * 8 / 1000.0 / seconds
            data.resultCode = ResultCode.COMPLETED.value
        } else {
            data.resultCode = ResultCode.UPLOAD_RESPONSE_ERROR.value
        }
    }
}
