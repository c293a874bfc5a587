package app.throughput

import android.net.TrafficStats
import app.ping.ResultCode
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.timerTask

/**
 * The download engine's shared state: bytes read, the samples taken every [monitorInterval]
 * milliseconds and the computed speed. Byte counts come from TrafficStats by [readByteCount]'s
 * mode: 1 the app's own count, 2 the device's total, 3 none (the bytes the test itself read).
 */
object PingRunner {
    const val bufferSize = 8 * 1024

    @Volatile
    var bytesRead = 0L

    @Volatile
    var resultSpeed = 0.0

    @Volatile
    var startTimeNanos = 0L

    var monitorInterval = 0L

    var samples: ArrayList<LongArray>? = null

    /** Set when the connection changes during the test. */
    val cachedContext = AtomicBoolean(false)

    private val active = AtomicBoolean(true)

    /** Takes a sample every monitor interval while active. */
    class Monitor {
        private var timer: Timer? = null

        fun start() {
            val started = System.nanoTime()
            timer = Timer("download-monitor", true).apply {
                scheduleAtFixedRate(timerTask {
                    val list = samples
                    if (active.get() && list != null) {
                        synchronized(list) { list.add(longArrayOf((System.nanoTime() - started) / 1_000_000, bytesRead)) }
                    }
                }, monitorInterval, monitorInterval)
            }
        }

        fun stop() {
            timer?.cancel()
        }
    }

    val monitor = Monitor()

    fun startMonitor(monitor: Monitor) = monitor.start()

    fun stopMonitor(monitor: Monitor) = monitor.stop()

    fun setActive(isActive: Boolean) = active.set(isActive)

    fun reset() {
        bytesRead = 0L
        resultSpeed = 0.0
        startTimeNanos = 0L
        samples = null
        cachedContext.set(false)
        active.set(true)
    }

    /** The received (or sent) byte count in the given mode; -32768 when it cannot be read. */
    fun readByteCount(received: Boolean, mode: Int, uid: Int): Long {
        val count = when (mode) {
            1 -> if (received) TrafficStats.getUidRxBytes(uid) else TrafficStats.getUidTxBytes(uid)
            2 -> if (received) TrafficStats.getTotalRxBytes() else TrafficStats.getTotalTxBytes()
            else -> 0L
        }
        return if (count == TrafficStats.UNSUPPORTED.toLong()) -32768L else count
    }

    /**
     * Speed over the transfer in kilobits per second: from the byte counter where there is one
     * (all the traffic in the time), and from the test's own bytes as the adjusted speed.
     */
    fun calculateThroughput(
        startNanos: Long, endNanos: Long, startByteCount: Long, mode: Int, uid: Int,
        testBytes: Long, expectedBytes: Int, record: MeasurementRecord
    ) {
        val seconds = (endNanos - startNanos) / 1e9
        val counted = if (mode == 3) testBytes else readByteCount(true, mode, uid) - startByteCount
        record.speed = counted * 8 / 1000.0 / seconds
        record.adjustedSpeed = testBytes * 8 / 1000.0 / seconds
        record.fileSizeBytes = testBytes
        record.optionalInfoCode = if (testBytes < expectedBytes) ResultCode.ERROR.value else ResultCode.COMPLETED.value
        resultSpeed = record.speed
    }
}
