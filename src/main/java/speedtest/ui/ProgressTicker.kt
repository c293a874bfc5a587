package speedtest.ui

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock

/**
 * Measures a continuous upload every 50 ms from the sent byte count and reports the rate; after
 * [TICKS] ticks it sets the upload's final rate, which ends the write loop.
 */
class ProgressTicker(
    private val received: Boolean,
    private val uid: Int,
    private val mode: Int,
    private val listener: UploadSampler?
) {
    private val thread = HandlerThread("upload-ticker").apply { start() }
    val handler: Handler? = Handler(thread.looper)

    @Volatile
    var running = false
    var startByteCount = 0L
    var startTime = 0L
    private var ticks = 0

    val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!running) return
            val seconds = (SystemClock.elapsedRealtime() - startTime) / 1000.0
            val bytes = if (mode == 3) PingRunner.mWriteByteCountCumlative else PingRunner.readByteCount(received, mode, uid) - startByteCount
            val rate = if (seconds > 0) bytes * 8 / 1000.0 / seconds else 0.0
            listener?.onRate(rate)
            if (++ticks >= TICKS && rate > 0) {
                PingRunner.finalResult = rate
            } else {
                handler?.postDelayed(this, 50L)
            }
        }
    }

    fun stop() {
        running = false
        thread.quitSafely()
    }

    companion object {
        const val TICKS = 20
    }
}
