package video.measurement

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Test stand-in for a video host on 127.0.0.1: /stream.aac is a two-second ADTS stream made at
 * start, /stall accepts the request and never answers until the server stops.
 */
class VideoStreamServer : AutoCloseable {

    val stream: ByteArray = adtsStream(frames = 86, payloadSize = 200)
    private val released = CountDownLatch(1)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/stream.aac") {
            it.responseHeaders.add("Content-Type", "audio/aac")
            it.sendResponseHeaders(200, if (it.requestMethod == "HEAD") -1 else stream.size.toLong())
            it.responseBody.use { out -> if (it.requestMethod != "HEAD") out.write(stream) }
        }
        createContext("/stall") { released.await() }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() {
        released.countDown()
        server.stop(0)
    }

    private fun adtsStream(frames: Int, payloadSize: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val length = 7 + payloadSize
        repeat(frames) {
            // AAC LC, 44.1 kHz, stereo, no CRC.
            out.write(byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 0x50, (0x80 or (length shr 11 and 3)).toByte(),
                (length shr 3 and 0xFF).toByte(), ((length and 7) shl 5 or 0x1F).toByte(), 0xFC.toByte()))
            out.write(ByteArray(payloadSize))
        }
        return out.toByteArray()
    }
}
