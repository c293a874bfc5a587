package video.measurement

import android.net.Uri
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Test stand-in for a video host on 127.0.0.1: /stream.aac is a two-second ADTS stream made at
 * start, /stall accepts the request and never answers until the server stops. As a video platform it
 * hosts the stream under the id "stream": /video_info?video_id=ID answers the video info page (its
 * player_response names the stream's formats), /player answers the player response to a POSTed
 * {"videoId": ID} and /resolve?resource=… is the remote URL resolver.
 */
class VideoStreamServer : AutoCloseable {

    val stream: ByteArray = adtsStream(frames = 86, payloadSize = 200)
    private val videos = mapOf("stream" to "/stream.aac")
    private val released = CountDownLatch(1)
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/stream.aac") {
            it.responseHeaders.add("Content-Type", "audio/aac")
            it.sendResponseHeaders(200, if (it.requestMethod == "HEAD") -1 else stream.size.toLong())
            it.responseBody.use { out -> if (it.requestMethod != "HEAD") out.write(stream) }
        }
        createContext("/stall") { released.await() }
        createContext("/video_info") {
            val response = playerResponse(Uri.parse(it.requestURI.toString()).getQueryParameter("video_id"))
            answer(it, "status=ok&player_response=" + URLEncoder.encode(response.toString(), "UTF-8"))
        }
        createContext("/player") {
            answer(it, playerResponse(JSONObject(it.requestBody.bufferedReader().readText()).optString("videoId")).toString())
        }
        createContext("/resolve") {
            val resource = Uri.parse(Uri.parse(it.requestURI.toString()).getQueryParameter("resource"))
            answer(it, JSONObject().put("url", videos[resource.getQueryParameter("video_id")]?.let(::url)).toString())
        }
        start()
    }

    private fun playerResponse(videoId: String?): JSONObject {
        val path = videos[videoId]
        val formats = JSONArray().put(JSONObject().put("quality", "medium").put("url", path?.let(::url)))
        return JSONObject().put("streamingData", JSONObject().put("formats", if (path == null) JSONArray() else formats))
    }

    private fun answer(exchange: HttpExchange, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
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
