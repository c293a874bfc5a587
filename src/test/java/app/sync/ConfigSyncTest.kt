/*
 * Runs config sync end to end against SdkBackendServer, which serves whatever configFile holds.
 * setUp starts the SDK's provider, starts the server on a fresh temp file, stores secrets whose
 * API endpoint is the server's URL, and sets the preference flag, so configDownloader().download()
 * reaches the server. The tests check what gets saved, defaults, task scheduling through
 * AlarmManager, a task run fired by its alarm, failed downloads and unconsented storage. tearDown
 * stops the server and deletes the file, so each test writes its own config.
 */
package app.sync

import android.app.AlarmManager
import app.task.scheduling.AlarmTaskScheduler
import android.os.Looper
import app.crash.CrashReporter
import app.device.BaseSdkApplication
import app.device.SdkApplication
import app.secrets.SecretsCryptor
import backend.SdkBackendServer
import db.ConfigRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigSyncTest {

    /**
     * A getter, so each use reads SdkApplication's current instance rather than one kept from
     * before setUp.
     */
    private val locator get() = SdkApplication.getInstance()
    private lateinit var configFile: File
    private lateinit var server: SdkBackendServer

    /**
     * Discards everything; it only satisfies the SecretsCryptor constructor.
     */
    private val reporter = object : CrashReporter {
        override fun initialise(apiConfigSecret: String) {}
        override fun report(e: Throwable) {}
        override fun report(message: String?) {}
        override fun report(e: Exception, message: String) {}
    }

    /** The migrated secrets format: the key, then each value AES-encrypted under it. */
    private fun secrets(apiEndpoint: String): String {
        val cryptor = SecretsCryptor(reporter)
        // Key bytes 0 through 31.
        val key = ByteArray(32) { it.toByte() }
        // Values in the order the migrated format keeps them: id, secret, hmac, code, api, data,
        // sentry. Only the API endpoint varies, and it decides where the downloader sends its
        // request.
        val values = listOf("id", "secret", "hmac", "code", apiEndpoint, "https://data-api.example.test", "https://key@sentry.example.test/1")
        return (listOf(cryptor.codec.encode(key)) + values.map { cryptor.codec.encode(cryptor.cryptor.encrypt(key, it.toByteArray())) }).joinToString("&")
    }

    /**
     * The served JSON: a video block with a single player option, download and upload tests aimed
     * at loopback port 1, and the given tasks spliced into the task list.
     */
    private fun config(hash: String, tasks: String) =
        """{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"$hash","cohort_id":"c1",
           "config":{"video":{"player_options":{"bandwidth_fraction":0.5}},"throughput":{"download":[{"url":"http://127.0.0.1:1/file","test_size":2}],
           "upload":[{"url":"http://127.0.0.1:1/up","http_method":"POST","url_suffix_range":0,"test_size":1}]},"tasks":[$tasks]}}}"""

    /**
     * Starts 60000 ms after scheduling, names a job type the factory doesn't know, and uses
     * SCREEN_ON as its trigger.
     */
    private val dailyTask = """{"id":"t1","name":"daily","endpoint":"https://data-api.example.test/results",
        "schedule":{"initial_delay":60000,"repeat_period":3600000,"repeat_count":3},"jobs":["NO_SUCH_JOB"],"execution_triggers":["SCREEN_ON"]}"""

    /**
     * The cast fails if the locator's platform scheduler isn't alarm-based.
     */
    private val alarmManager get() = shadowOf((locator.taskScheduler().platformScheduler as AlarmTaskScheduler).alarmManager)

    /** The alarms set for the named task. */
    private fun alarmsFor(name: String) = alarmManager.scheduledAlarms.filter {
        // Each alarm's pending intent carries a bundle of pipeline data whose task name is
        // compared; alarms without the bundle are skipped by the null-safe call.
        shadowOf(it.operation).savedIntent.getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA")
            ?.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") == name
    }

    @Before
    fun setUp() {
        // Robolectric starts the SDK's provider, which hands the locator its host, on first use.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(RuntimeEnvironment.getApplication()))!!.close()
        configFile = File.createTempFile("config", ".json")
        // Started before the secrets are written, because the secrets need the server's URL.
        server = SdkBackendServer(configFile).start()
        locator.keyValueRepository().putString("sdk_secret", secrets(server.url))
        locator.preferenceFlagRepository().setEnabled(true)
    }

    @After
    fun tearDown() {
        server.stop()
        configFile.delete()
    }

    @Test
    fun servedConfigSchedulesItsTaskAndTheAlarmRunsIt() {
        configFile.writeText(config("hash-1", dailyTask))
        val before = System.currentTimeMillis()

        // true means the request succeeded; the checks below show the payload was also saved.
        assertTrue(locator.configDownloader().download())

        val payload = locator.configRepository().getConfig()
        assertEquals("hash-1", payload.configHash)
        assertEquals("http://127.0.0.1:1/file", payload.measurementConfig.throughputTestConfig.downloadConfigs[0].url)
        assertEquals("POST", payload.measurementConfig.throughputTestConfig.uploadConfigs.single().httpMethod)
        // Fields the server leaves out keep the built-in defaults.
        assertEquals(0.5f, payload.measurementConfig.videoConfig.playerOptions.bandwidthFraction)
        assertEquals(10000, payload.measurementConfig.videoConfig.playerOptions.minDurationForQualityIncreaseMs)
        // A restarted SDK reads the stored config back.
        assertEquals("hash-1", ConfigRepository(locator.keyValueRepository(), locator.configSyncer().configMapper).getConfig().configHash)
        val task = locator.taskRepository().findTask("daily")!!
        // The unknown job type gives no job; the task itself is still scheduled.
        assertTrue(task.jobs.isEmpty())
        // startTime is the moment of scheduling plus initial_delay, so it lies between before +
        // 60000 and now + 60000.
        assertTrue(task.output.startTime in before + 60000..System.currentTimeMillis() + 60000)

        val alarm = alarmsFor("daily").single()
        assertEquals(task.output.startTime, alarm.triggerAtMs)
        // The alarm fires at that same time, on the wall clock.
        assertEquals(AlarmManager.RTC, alarm.type)

        alarmManager.fireAlarm(alarm)
        // Firing only queues the broadcast; idling the main looper delivers it so the task can
        // start.
        shadowOf(Looper.getMainLooper()).idle()

        // The task runs off the main thread, so the stored task is reread every 20 ms for up to 5
        // s until its execution count moves.
        val deadline = System.currentTimeMillis() + 5000
        var ran = locator.taskRepository().findTask("daily")!!
        while (ran.output.currentExecutionCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ran = locator.taskRepository().findTask("daily")!!
        }
        // With no job it could build, the task ran and ended at once.
        assertEquals(1, ran.output.currentExecutionCount)
        assertTrue(ran.output.lastExecutionTime >= before)
    }

    @Test
    fun malformedConfigsAndAMissingEndpointLeaveTheConfigInEffect() {
        configFile.writeText(config("hash-2", dailyTask))
        // Saves hash-2 first, so later failures can be seen to leave it in place.
        assertTrue(locator.configDownloader().download())

        // Not JSON, and a task with no name: both fail to parse, so nothing is saved.
        configFile.writeText("{\"content\": {")
        // The request succeeds even though the body fails to parse, so download still returns
        // true.
        assertTrue(locator.configDownloader().download())
        configFile.writeText(config("hash-3", """{"jobs":["LATENCY"]}"""))
        assertTrue(locator.configDownloader().download())
        assertEquals("hash-2", locator.configRepository().getConfig().configHash)

        configFile.delete()
        // With the file gone the server has nothing to serve and download returns false.
        assertFalse(locator.configDownloader().download())

        locator.keyValueRepository().remove("sdk_secret")
        // Without stored secrets there is no endpoint to call, and download returns false.
        assertFalse(locator.configDownloader().download())
    }

    @Test
    fun withoutConsentAConfiguredTaskIsStoredButNotScheduled() {
        // With the flag cleared the task is still saved from the config, but no start time is
        // given and no alarm is set.
        locator.preferenceFlagRepository().setEnabled(false)
        // Only the task's name contains "daily", so the replace renames the task and leaves its id
        // as it was.
        configFile.writeText(config("hash-4", dailyTask.replace("daily", "consented")))

        assertTrue(locator.configDownloader().download())

        assertEquals(0L, locator.taskRepository().findTask("consented")!!.output.startTime)
        assertTrue(alarmsFor("consented").isEmpty())
    }
}
