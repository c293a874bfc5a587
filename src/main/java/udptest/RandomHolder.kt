package udptest

import android.os.Bundle
import app.config3.ServerResponseTestConfig
import app.ping.ResultCode
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * The UDP engine of the server-response test. The sender sends numbered packets to the server's
 * echo port; the receiver thread takes the echoes until all are back or the test ends, then
 * notifies this object, which the job waits on. Times are in microseconds.
 *
 * [receivedTimes] holds the receive time of each arrival in arrival order; slot 0 also carries -1
 * for a receive error and -2 for a send error. [resultBundle] holds the send time of each packet
 * ("srtest_2"), the packet numbers in arrival order ("srtest_3") and the status ("srtest_5").
 */
class RandomHolder {

    @Volatile
    var isFinished = false

    @Volatile
    var receivedTimes = LongArray(1)

    var mySocket: DatagramSocket? = null

    val resultBundle = Bundle()

    private var receiver: Thread? = null

    /** Takes the sender's send times and failures. */
    inner class SenderCallback {
        private var sentTimes = LongArray(0)

        fun prepare(count: Int) {
            sentTimes = LongArray(count)
            resultBundle.putLongArray("srtest_2", sentTimes)
        }

        fun onPacketSent(index: Int) {
            sentTimes[index] = now()
        }

        fun onSendError() {
            receivedTimes[0] = -2L
            wake()
        }
    }

    fun startReceiver(count: Int, size: Int, timeoutMs: Long) {
        val times = LongArray(count)
        receivedTimes = times
        val socket = mySocket!!
        receiver = Thread {
            val numbers = ArrayList<Int>()
            val buffer = ByteArray(maxOf(size, 4))
            try {
                while (numbers.size < count && !isFinished) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        socket.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        continue
                    }
                    times[numbers.size] = now()
                    numbers.add(ByteBuffer.wrap(buffer).int)
                }
                resultBundle.putIntArray("srtest_3", numbers.toIntArray())
                resultBundle.putInt("srtest_5", ResultCode.COMPLETED.value)
                isFinished = true
            } catch (e: IOException) {
                if (!isFinished) {
                    times[0] = -1L
                }
            }
            wake()
        }.apply {
            name = "server-response-receiver"
            start()
        }
    }

    /** Ends the receiver. */
    fun cleanup() {
        isFinished = true
        receiver?.interrupt()
    }

    private fun wake() {
        synchronized(this) {
            (this as Object).notifyAll()
        }
    }

    /** Sends [count] packets of [size] bytes, [delayMs] apart, each carrying its number first. */
    class PacketSender(
        private val socket: DatagramSocket?,
        private val address: InetAddress,
        private val port: Int,
        private val count: Int,
        private val size: Int,
        private val delayMs: Int,
        private val callback: SenderCallback
    ) {
        @Volatile
        private var stopped = false

        init {
            callback.prepare(count)
        }

        fun start(): Future<*> {
            val executor = Executors.newSingleThreadExecutor()
            val future = executor.submit {
                try {
                    for (i in 0 until count) {
                        if (stopped) break
                        val data = ByteBuffer.allocate(maxOf(size, 4)).putInt(i).array()
                        callback.onPacketSent(i)
                        socket!!.send(DatagramPacket(data, data.size, address, port))
                        if (delayMs > 0) Thread.sleep(delayMs.toLong())
                    }
                } catch (e: InterruptedException) {
                } catch (e: Exception) {
                    callback.onSendError()
                }
            }
            executor.shutdown()
            return future
        }

        fun stop() {
            stopped = true
        }
    }

    companion object {
        fun now(): Long = System.nanoTime() / 1000

        /**
         * Fills in the figures: round-trip latency of each arrival (receive time less its packet's
         * send time), jitter as the mean change between consecutive latencies, losses and packets
         * arriving after a higher-numbered one.
         */
        @JvmStatic
        fun calculateStatistics(
            config: ServerResponseTestConfig,
            sentTimes: LongArray,
            receivedTimes: LongArray,
            packetNumbers: IntArray?,
            helper: ServerResponseHelper
        ) {
            val numbers = packetNumbers ?: IntArray(0)
            val sent = sentTimes.count { it != 0L }
            val latencies = numbers.indices.map { (receivedTimes[it] - sentTimes[numbers[it]]) / 1000.0 }
            var outOfOrder = 0
            var highest = -1
            for (n in numbers) {
                if (n < highest) outOfOrder++ else highest = n
            }
            helper.packetsSent = sent
            helper.packetsLost = sent - numbers.size
            helper.packetLossPercent = if (sent > 0) (sent - numbers.size) * 100.0 / sent else null
            helper.packetsOutOfOrder = outOfOrder
            helper.outOfOrderPercent = if (numbers.isNotEmpty()) outOfOrder * 100.0 / numbers.size else null
            if (latencies.isEmpty()) return
            val mean = latencies.average()
            val sorted = latencies.sorted()
            helper.meanLatency = mean
            helper.minLatency = sorted.first()
            helper.maxLatency = sorted.last()
            helper.medianLatency = if (sorted.size % 2 == 1) sorted[sorted.size / 2]
            else (sorted[sorted.size / 2 - 1] + sorted[sorted.size / 2]) / 2
            helper.latencyStdDev = sqrt(latencies.sumOf { (it - mean) * (it - mean) } / latencies.size)
            helper.jitter = if (latencies.size > 1) (1 until latencies.size).sumOf { abs(latencies[it] - latencies[it - 1]) } / (latencies.size - 1) else 0.0
        }
    }
}
