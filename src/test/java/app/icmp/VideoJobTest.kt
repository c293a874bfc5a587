/*
 * Checks that a VIDEO job, built by the locator's task mapper from a config that was parsed and
 * saved, plays a stream from a local server and reports what it measured. runVideoJob splices the
 * given items and settings into a video config and saves it. It then builds a one-job VIDEO task
 * and wraps that job's listener, so results still reach the task's own listener and are also kept
 * in the volatile field. Last, it schedules the task on a fresh ExecutorTaskScheduler and pumps
 * the main looper until the task's future is done. setUp must run first: it starts the SDK's
 * provider, sets the preference flag and grants network-state permission, and each test then reads
 * the captured result.
 */
package app.icmp

import android.Manifest
import app.config3.ConfigResult
import app.config3.ScheduleConfig
import app.config3.ServerItem
import app.crash.CrashReporter
import app.device.BaseSdkApplication
import app.device.ReportingExecutor
import app.device.SdkApplication
import app.dispatch.DateTimeRepository
import app.jobresults.MeasurementEvents
import app.sync.DataUsageLimits
import app.task.scheduling.ExecutorTaskScheduler
import job.JobListener
import job.JobResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import video.measurement.VideoStreamServer
import java.util.concurrent.TimeUnit

/** A video job, built by the locator's job factory from the served config, plays the local stream. */
@RunWith(RobolectricTestRunner::class)
class VideoJobTest {

    /**
     * A getter, so each use asks SdkApplication for its current instance instead of keeping one
     * taken before setUp has started the provider.
     */
    private val locator get() = SdkApplication.getInstance()
    /**
     * Serves the stream the tests compare against: server.url(path) gives the address to
     * configure, and server.stream.size is the byte count a full play should report.
     */
    private val server = VideoStreamServer()

    @Volatile
    private var result: JobResult? = null

    @Volatile
    private var error: String? = null

    /**
     * Swallows every report; it only exists so a ReportingExecutor can be built.
     */
    private val reporter = object : CrashReporter {
        override fun initialise(apiConfigSecret: String) {}
        override fun report(e: Throwable) {}
        override fun report(message: String?) {}
        override fun report(e: Exception, message: String) {}
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Acquiring a client makes Robolectric create the provider registered under the SDK's
        // authority. The !! fails the setup if none is registered, and the client is closed at
        // once because only the start-up matters.
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        locator.preferenceFlagRepository().setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
    }

    @After
    fun stop() {
        // Stops the stream server after each test, so the next test builds its own from a fresh
        // instance.
        server.close()
        // The locator outlives the test: later tests run with the permission they were given.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
    }

    private fun runVideoJob(items: String, settings: String = "") {
        // Cleared first so that a second call in the same test, as in the adaptive test, can't
        // leave the previous run's result in place if this run produces none.
        result = null
        // The buffers are the defaults.
        val video = """"video":{"items":[$items]$settings,"test_length_ms":500,"global_timeout_ms":20000,"initialisation_timeout_ms":20000,
            "buffering_timeout_ms":20000,"video_info_request_timeout_ms":1000}"""
        // The envelope the config mapper expects, with the video block as the only measurement
        // config and an empty task list.
        val json = """{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"h","cohort_id":"c1",
            "config":{$video,"tasks":[]}}}"""
        // Parses through the same mapper the syncer uses. The cast throws if parsing failed, and
        // saving puts the video settings where the job factory reads them.
        locator.configRepository().saveConfig(locator.configSyncer().configMapper.parseConfig(json) as ConfigResult.Success)
        // A server item naming one VIDEO job and the results endpoint, turned into a task the same
        // way a served task would be.
        val task = locator.taskItemConfigMapper().createTask(
            ServerItem("VIDEO", "VIDEO", "https://data-api.example.test/results", ScheduleConfig(0, 3600000L, 1), listOf("VIDEO"),
                emptyList(), emptyList(), DataUsageLimits(), true, false, "", false, emptyList(), 0, "")
        )
        // The original listener is kept so results still take their normal path; single() also
        // asserts that the task built exactly one job.
        val storing = task.jobs.single().jobListener!!
        // The replacement forwards each result to the stored listener before recording it, which
        // is what lets the first test find the result in the repository.
        task.jobs.single().jobListener = object : JobListener {
            override fun onProgress(jobType: String, result: JobResult) {}
            override fun onJobResult(jobType: String, result: JobResult) {
                storing.onJobResult(jobType, result)
                this@VideoJobTest.result = result
            }
            override fun onError(jobType: String, error: String) { this@VideoJobTest.error = error }
        }
        // A separate scheduler, so the test can reach the task's future directly; lifecycle
        // callbacks still go to the locator's scheduler through task.listener.
        val scheduler = ExecutorTaskScheduler(ReportingExecutor(reporter), DateTimeRepository())
        task.listener = locator.taskScheduler()
        scheduler.schedule(task, true)
        // The scheduler files each submitted task's future under the task's name; !! fails if
        // scheduling submitted nothing.
        val future = scheduler.futures[task.name]!!
        // Up to 3000 rounds, each idling the main looper for 20 ms so posted player work runs,
        // then sleeping 10 ms: at least 30 s of sleep in all. If the future never finishes, the
        // loop just ends, result stays null and the test's cast fails.
        repeat(3000) {
            // get rethrows a failure inside the task as an ExecutionException, failing the test;
            // .let {} throws the value away so the function returns Unit.
            if (future.isDone) return future.get(1, TimeUnit.SECONDS).let {}
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    @Test
    fun scheduledVideoJobPlaysTheConfiguredStreamAndReportsItsFigures() {
        // An item of weight 0 is never picked.
        runVideoJob("""{"probability":0,"routine":"RALTATIA","resource":"http://127.0.0.1:1/never.aac","quality":"AUTO"},
            {"probability":100,"routine":"RALTATIA","resource":"${server.url("/stream.aac")}","quality":"AUTO","manifest":"progressive"}""")

        // The cast fails with a ClassCastException if no result was captured.
        val event = result as MeasurementEvents.ResultEvent
        assertEquals("VIDEO", event.jobType)
        assertEquals("RALTATIA", event.platform)
        // Only the weight-100 item's stream counts, so a full play receives exactly the bytes the
        // server holds.
        assertEquals(server.stream.size.toLong(), event.bytesReceived)
        assertTrue(event.playingTime in 1..2000)
        assertEquals("127.0.0.1", event.ip)
        assertTrue(event.events.contains("\"FINISHED\""))
        // The task kept it in the locator's results store under the task's name.
        assertEquals(event, locator.jobResultRepository().run { toJobResults(selectResults("VIDEO")) }.single { it.timeOfResult == event.timeOfResult })
    }

    @Test
    fun anUnreachableStreamEndsTheJobWithThePlayerError() {
        // Loopback port 1, where the test starts no server, so the player can't connect and the
        // job ends with a result rather than hanging.
        runVideoJob("""{"probability":100,"routine":"CLOUDFRONT","resource":"http://127.0.0.1:1/stream.aac","quality":"AUTO"}""")

        val event = result as MeasurementEvents.ResultEvent
        assertEquals("CLOUDFRONT", event.platform)
        // Nothing played, so playing time is exactly zero and the player's network error is in the
        // event log.
        assertEquals(0L, event.playingTime)
        assertTrue(event.events.contains("ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"))
    }

    @Test
    fun aYoutubeItemPlaysTheStreamItsVideoInfoPageNames() {
        // The resource "stream" is the value put into the %s of youtube_url_format. The settings
        // string starts with a comma because it is spliced straight after the items array.
        runVideoJob("""{"probability":100,"routine":"YOUTUBE","resource":"stream","quality":"medium"}""",
            ""","youtube_url_format":"${server.url("/video_info?video_id=%s")}"""")

        val event = result as MeasurementEvents.ResultEvent
        assertEquals("YOUTUBE", event.platform)
        assertEquals(server.stream.size.toLong(), event.bytesReceived)
    }

    @Test
    fun withParserType5TheStreamComesFromTheInnerTubePlayerApiOfTheParserSettings() {
        // With parser_type 5 the stream address is taken from the parser_settings endpoint instead
        // of the video info page, and the full byte count shows it was found.
        runVideoJob("""{"probability":100,"routine":"YOUTUBE","resource":"stream","quality":"medium"}""",
            ""","parser_type":5,"parser_settings":{"url":"${server.url("/player")}","client_name":"WEB"}""")

        assertEquals(server.stream.size.toLong(), (result as MeasurementEvents.ResultEvent).bytesReceived)
    }

    @Test
    fun anAdaptiveItemPlaysWhatTheRemoteResolverAnswersAndAnUnreachableResolverEndsTheTest() {
        // ADAPTIVE quality sends the address through remote_url_endpoint, so two runs in one test
        // compare a reachable resolver with an unreachable one.
        val item = """{"probability":100,"routine":"YOUTUBE","resource":"stream","quality":"ADAPTIVE"}"""
        val format = ""","youtube_url_format":"${server.url("/video_info?video_id=%s")}""""
        runVideoJob(item, format + ""","remote_url_endpoint":"${server.url("/resolve")}"""")
        assertEquals(server.stream.size.toLong(), (result as MeasurementEvents.ResultEvent).bytesReceived)

        runVideoJob(item, format + ""","remote_url_endpoint":"http://127.0.0.1:1/resolve"""")
        val event = result as MeasurementEvents.ResultEvent
        // With the resolver unreachable, no address is resolved, nothing is received, and the
        // event log names the empty remote resolution.
        assertEquals(0L, event.bytesReceived)
        assertTrue(event.events.contains("EMPTY_URL_RESOLVED_REMOTELY"))
    }

    @Test
    fun anItemMissingAKeyDropsAllTheServedItems() {
        // One bad element discards the whole list, not just that entry, and the defaults don't come back.
        val video = """"video":{"items":[{"probability":50,"routine":"RALTATIA","resource":"${server.url("/stream.aac")}","quality":"AUTO"},
            {"probability":50,"resource":"${server.url("/stream.aac")}","quality":"AUTO"}]}"""
        val json = """{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"h","cohort_id":"c1",
            "config":{$video,"tasks":[]}}}"""

        // Only parsed, never saved, so the stored config of the locator is left as it was.
        val config = (locator.configSyncer().configMapper.parseConfig(json) as ConfigResult.Success)
        assertTrue(config.config.measurementConfig.videoConfig.items.isEmpty())
    }
}
