/*
 * Checks LiveVideoChecker.isLiveVideo against a JDK HttpServer bound to a free loopback port,
 * which answers four paths with fixed status codes, content types and bodies. The checker gets an
 * HttpDownloader and a LocationCallbackHelper that share one TrafficStatTagger. Only the DASH
 * manifest marked dynamic must count as live. The replay, the redirect, the HTML page and a port
 * with no listener must all give false. The server is stopped after the test.
 */
package live.stream

import app.common.LocationCallbackHelper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import transfer.HttpDownloader
import transfer.TrafficStatTagger

@RunWith(RobolectricTestRunner::class)
class LiveVideoCheckerTest {

    // Manifests served the way a video CDN answers: a DASH manifest of a live stream, one of a
    // stream that was live (now a replay), a redirect and a web page.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The helper sends the exact body length before writing the body. For the empty redirect
        // body that length is 0, which the JDK server treats as chunked encoding, so the answer
        // closes with no content.
        fun serve(path: String, code: Int, type: String, body: String) = createContext(path) {
            it.responseHeaders.add("Content-Type", type)
            val bytes = body.toByteArray()
            it.sendResponseHeaders(code, bytes.size.toLong())
            it.responseBody.use { out -> out.write(bytes) }
        }
        serve("/live.mpd", 200, "application/dash+xml", "<MPD type=\"dynamic\"></MPD>")
        serve("/replay.mpd", 200, "application/dash+xml", "<MPD FBWasLive=\"true\"></MPD>")
        // The redirect answer has the manifest's content type, so only its status code can make
        // the checker reject it.
        serve("/moved.mpd", 302, "application/dash+xml", "")
        serve("/page", 200, "text/html", "<html></html>")
        start()
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @After
    fun stop() = server.stop(0)

    @Test
    fun onlyAnUnredirectedDashManifestThatWasNeverLiveCountsAsLive() {
        val tagger = TrafficStatTagger()
        val checker = LiveVideoChecker(HttpDownloader(tagger), LocationCallbackHelper(tagger))

        assertTrue(checker.isLiveVideo(url("/live.mpd")))
        assertFalse(checker.isLiveVideo(url("/replay.mpd")))
        assertFalse(checker.isLiveVideo(url("/moved.mpd")))
        assertFalse(checker.isLiveVideo(url("/page")))
        // The connection is expected to fail on port 1, and the checker must then answer false
        // rather than throw.
        assertFalse(checker.isLiveVideo("http://127.0.0.1:1/none.mpd"))
    }
}
