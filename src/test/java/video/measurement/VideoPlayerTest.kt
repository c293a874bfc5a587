/*
 * Plays a local stream through ExoVideoPlayer under Robolectric and checks the
 * VideoMeasurementInfo it reports. play() configures the player and posts the timeout tasks to the
 * player's own handler thread. It then starts playback and polls the volatile info field, which
 * the listener fills, while advancing the main looper. One test checks a complete run of the
 * stream. The other checks a stalled load ended by the global timeout and an unreachable host
 * ended by a player error.
 */
package video.measurement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import org.robolectric.RuntimeEnvironment
import app.network.detect.ConnectivityProbe
import app.state.ConnectionStateFlags
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

    /**
     * A fresh server for each test instance, closed after each test.
     */
    private val server = VideoStreamServer()

    /**
     * Volatile so that a value set by a listener callback on another thread is seen by the polling
     * loop in play().
     */
    @Volatile
    private var info: VideoMeasurementInfo? = null

    @Volatile
    private var error: String? = null

    @After
    fun stop() = server.close()

    private val listener = object : VideoEventListener {
        override fun onCustomEvent(event: VideoEvent) {}
        override fun onVideoError(errorMessage: String) { error = errorMessage }
        override fun onVideoMeasurementInfo(videoMeasurementInfo: VideoMeasurementInfo) { info = videoMeasurementInfo }
        override fun onVideoCurrentPositionUpdate(playbackTime: Long) {}
        override fun onVideoReady() {}
        override fun onBufferingStarted() {}
        override fun onBufferingEnded() {}
        override fun onSeekStarted() {}
        override fun onSeekEnded() {}
        override fun onVideoEnded() {}
        override fun onVideoStarted() {}
    }

    // A player as the video task sets it up: listener, timeouts and the player-load timer armed.
    private fun play(url: String, globalTimeoutMillis: Long = 0): VideoMeasurementInfo {
        val context = RuntimeEnvironment.getApplication() as Context
        // Every flag reports true, so the connectivity probe sees the device as online.
        val online = object : ConnectionStateFlags {
            override fun isReady() = true
            override fun isActive() = true
            override fun isEnabled() = true
            override fun isAvailable() = true
        }
        val player = ExoVideoPlayer(context, ConnectivityProbe(online, context.getSystemService(ConnectivityManager::class.java)))
        player.renderersFactory = SampleConsumingRenderer.FACTORY
        player.eventListener = listener
        player.testLength = 500
        player.infoTimeoutMillis = 1000
        player.playerLoadTimeoutMillis = 30000
        player.bufferingTimeoutMillis = 30000
        // The timeout tasks are posted to the player's handler thread, so they run on the same
        // thread as the player.
        val handler = Handler(player.handlerThread.looper)
        // The default of 0 arms no global timeout; only a positive value sets and posts one.
        if (globalTimeoutMillis > 0) {
            player.globalTimeoutMillis = globalTimeoutMillis
            handler.post(GlobalTimeoutTask(player))
        }
        handler.post(PlayerLoadTimeout(player))
        player.play(ValueHolder(url))
        // Up to 3000 rounds, each moving the main looper's clock 20 ms and sleeping 10 ms; the
        // first reported info ends the loop.
        repeat(3000) {
            // This return leaves play() itself, through the inline let and repeat.
            info?.let { return it }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        fail("the run did not end")
        // fail always throws, but the compiler does not know that, so this throw satisfies the
        // return type.
        throw IllegalStateException()
    }

    @Test
    fun playsTheLocalStreamForItsLengthAndReportsWhatItMeasured() {
        val result = play(server.url("/stream.aac"))

        assertEquals(0, result.timeoutReason)
        // The whole stream is expected to arrive, byte for byte in count.
        assertEquals(server.stream.size.toLong(), result.bytesReceived)
        assertTrue(result.playingTime in 1..2000)
        assertTrue(result.initialisationTime >= 0)
        assertEquals("audio/aac", result.format)
        assertEquals("127.0.0.1", result.ip)
        listOf("PLAYER_PREPARING", "LOAD_COMPLETED", "PLAYER_READY", "STARTED", "FINISHED").forEach {
            assertTrue(it, result.events.contains("\"$it\""))
        }
    }

    @Test
    fun aStalledLoadEndsOnTheGlobalTimeoutAndAnUnreachableHostOnThePlayerError() {
        val stalled = play(server.url("/stall"), globalTimeoutMillis = 1500)
        assertEquals(4, stalled.timeoutReason)
        assertTrue(stalled.events.contains("TIMEOUT_GLOBAL_TEST"))
        // The stalled load never starts playing, so no playing time is counted.
        assertEquals(0L, stalled.playingTime)

        // Cleared so the next play() waits for the new run's info instead of returning the old one
        // at once.
        info = null
        // Port 1 on loopback is expected to refuse the connection.
        val unreachable = play("http://127.0.0.1:1/stream.aac")
        assertEquals("ERROR_CODE_IO_NETWORK_CONNECTION_FAILED", error)
        assertEquals(error, unreachable.errorReason)
        // A player error ends the run without a timeout reason.
        assertEquals(0, unreachable.timeoutReason)
    }
}
