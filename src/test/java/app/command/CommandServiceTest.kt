/*
 * Robolectric tests that drive the SDK's command service end to end. Each test starts a local back
 * end serving a fixed configuration, stores secrets that point at it, sends or drains commands to
 * TaskSdkService, then polls the locator's repositories and the shadow alarm manager until the
 * expected state appears. The companion helpers are shared: runStartedCommands runs whatever the
 * app queued with startService, and waitFor polls while idling the main looper. Sentry, the
 * trigger registry, the app delegate and the task scheduler are process-wide, so each test
 * restores what it changed.
 */
package app.command

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.agreement.ConsentUpdateTask
import app.data.AppVisibilityRepository
import app.device.BaseSdkApplication
import app.device.SdkApplication
import app.secrets.SecretsCryptor
import app.sync.TaskState
import app.task.scheduling.AlarmTaskScheduler
import app.task.scheduling.CommandType
import app.util.BundleUtils
import backend.SdkBackendServer
import com.raltatia.sdk.data.task.TaskSdkService
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class CommandServiceTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val locator get() = SdkApplication.getInstance()
    /**
     * A temporary file that holds the configuration the local back end serves. It is written in
     * setUp and deleted in tearDown.
     */
    private lateinit var configFile: File
    private lateinit var server: SdkBackendServer
    // The jobs' download goes to a server that takes the connection and never answers, so a started task runs on.
    private val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    /**
     * The served configuration has one task, "daily", with a single throughput download job. That
     * job points at the silent socket's port, so a started run never finishes. The config hash
     * "h1" is checked after consent.
     */
    private val config = """{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"h1","cohort_id":"c1",
        "config":{"throughput":{"download":[{"url":"http://127.0.0.1:${silent.localPort}/download","test_size":1}]},
        "tasks":[{"id":"t1","name":"daily","endpoint":"https://data-api.example.test/results",
        "schedule":{"initial_delay":60000,"repeat_period":3600000},"jobs":["THROUGHPUT_DOWNLOAD"],"execution_triggers":[]}]}}}"""

    @Before
    fun setUp() {
        // The `!!` makes setup fail at once if no provider answers for the SDK's authority. The
        // client is closed straight away, because only its acquisition is needed.
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        configFile = File.createTempFile("config", ".json").apply { writeText(config) }
        server = SdkBackendServer(configFile).start()
        // Written under the same "sdk_secret" key that SecureInfoRepository.getEncryptedApiSecrets
        // reads, so the SDK's secrets name this test's server as their API endpoint.
        locator.keyValueRepository().putString("sdk_secret", secrets(server.url))
    }

    @After
    fun tearDown() {
        // The back end and the silent socket are closed before the temporary file is removed.
        // markStopped(false) then resets the shared scheduler for the next test.
        server.stop()
        silent.close()
        configFile.delete()
        locator.taskScheduler().markStopped(false)
    }

    /**
     * Keeps only the alarms whose pending intent carries a pipeline bundle naming the given task.
     * Alarms without that bundle drop out through the null-safe call.
     */
    private fun alarmsFor(name: String) = shadowOf((locator.taskScheduler().platformScheduler as AlarmTaskScheduler).alarmManager)
        .scheduledAlarms.filter {
            shadowOf(it.operation).savedIntent.getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA")
                ?.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") == name
        }

    /**
     * Builds the command bundle from the caller's lambda and tags it with its type. It then
     * creates and starts a fresh service instance directly, so no queued startService intent is
     * needed.
     */
    private fun send(type: CommandType, extras: Bundle.() -> Unit) {
        val bundle = Bundle().apply(extras)
        BundleUtils.putEnum(bundle, "EXECUTION_TYPE", type)
        Robolectric.buildService(TaskSdkService::class.java, TaskSdkService.createIntent(app, bundle)).create().startCommand(0, 1)
    }

    @Test
    fun theAppsStartSendsItsEmptyApiKeyWhichIsRefusedAndReported() {
        val reported = mutableListOf<SentryEvent>()
        // beforeSend keeps each event in `reported` and returns null, so nothing leaves the
        // process. The uncaught exception handler is off so that the test runner's own failures
        // are not captured.
        Sentry.init { options ->
            options.dsn = "https://key@sentry.example.test/1"
            options.isEnableUncaughtExceptionHandler = false
            options.beforeSend = SentryOptions.BeforeSendCallback { event, _ -> reported.add(event); null }
        }
        try {
            runStartedCommands(app)
        } finally {
            // Closing in finally keeps Sentry from staying initialised for later tests, even when
            // the commands throw.
            Sentry.close()
        }
        // single() fails if the start-up reported no event or more than one.
        assertEquals("Api key is empty", reported.single().message?.formatted)
    }

    @Test
    fun consentStartsCollectionFromTheServedConfigAndRevokingItStopsTheTasks() {
        // The flag starts off, so the true it reads later can only come from the consent command.
        locator.preferenceFlagRepository().setEnabled(false)

        ConsentUpdateTask(null, true).run()
        // The consent task only queues service commands; they take effect once they are drained
        // here.
        runStartedCommands(app)

        waitFor { alarmsFor("daily").isNotEmpty() }
        assertTrue(locator.preferenceFlagRepository().isEnabled())
        assertEquals("h1", locator.configRepository().getConfig().configHash)

        // Revoking goes through the same queue. Its commands must be drained before the alarms for
        // "daily" are cleared and the flag goes false.
        ConsentUpdateTask(null, false).run()
        runStartedCommands(app)

        waitFor { alarmsFor("daily").isEmpty() }
        assertFalse(locator.preferenceFlagRepository().isEnabled())
    }

    @Test
    fun scheduleTaskRunsTheConfiguredTaskAndStopTaskStopsIt() {
        locator.preferenceFlagRepository().setEnabled(true)
        // Downloads the served configuration so that the task name "daily" is known before the
        // command names it.
        locator.configDownloader().download()

        send(CommandType.SCHEDULE_TASK) { putString("SCHEDULE_TASK_TYPE", "daily") }
        // The task stays in runningTasks because its download never gets an answer, which gives
        // STOP_TASK something to stop.
        waitFor { locator.taskScheduler().runningTasks.any { it.name == "daily" } }

        send(CommandType.STOP_TASK) { putString("TASK_NAME", "daily") }
        waitFor { locator.taskRepository().findTask("daily")?.state == TaskState.STOPPED }
        assertTrue(locator.taskScheduler().runningTasks.none { it.name == "daily" })
    }

    @Test
    fun aCustomScheduledJobRunsWhileTheScreenIsOn() {
        locator.preferenceFlagRepository().setEnabled(true)
        val power = shadowOf(app.getSystemService(PowerManager::class.java))
        locator.configDownloader().download()
        val name = "manual-sdk-job-throughput_download"
        // With the screen off, the one-job task is stored but must not run. Turning the screen on
        // below is what starts it.
        power.turnScreenOn(false)
        // No config task has this type: the command builds a task of the one job.
        send(CommandType.SCHEDULE_TASK) { putString("SCHEDULE_TASK_TYPE", "custom"); putString("SCHEDULE_JOB_NAME", "THROUGHPUT_DOWNLOAD") }
        waitFor { locator.taskRepository().findTask(name) != null }
        assertTrue(locator.taskScheduler().runningTasks.none { it.name == name })

        power.turnScreenOn(true)
        waitFor { locator.taskScheduler().runningTasks.any { it.name == name } }
        power.turnScreenOn(false)
        // Turning the screen off again stops the running task, and its stored state turns STOPPED.
        waitFor { locator.taskRepository().findTask(name)?.state == TaskState.STOPPED }
        locator.triggerRegistry().apply { beginUpdate(); endUpdate() }
    }

    @Test
    fun theAppComingIntoViewReachesTheVisibilityListenersThroughTheCommandService() {
        val seen = mutableListOf<Boolean>()
        val listener = object : AppVisibilityRepository.AppVisibilityListener {
            override fun onAppVisible() { seen.add(true) }
            override fun onAppInvisible() { seen.add(false) }
        }
        locator.appVisibilityRepository().listeners.add(listener)
        // The delegate registers its lifecycle observer. Idling the main looper lets that
        // registration land before ON_START is sent.
        locator.applicationDelegate().attach()
        shadowOf(Looper.getMainLooper()).idle()

        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        runStartedCommands(app)

        // Exactly one visible event is expected; a second one, or an invisible one, fails the
        // wait.
        waitFor { seen == listOf(true) }
        assertTrue(locator.appVisibilityRepository().isAppVisible)
        // The listener and delegate are shared, so they are detached here to stay out of later
        // tests.
        locator.appVisibilityRepository().removeListener(listener)
        locator.applicationDelegate().release()
    }

    companion object {
        /** Runs the commands the app sent to the SDK's command service so far. */
        @JvmStatic
        fun runStartedCommands(app: Application) {
            // Each nextStartedService call takes the intent off Robolectric's queue. Reading again
            // after each run also drains commands that a command itself queued. Every intent is
            // run as TaskSdkService, whatever component it names.
            var intent: Intent? = shadowOf(app).nextStartedService
            while (intent != null) {
                Robolectric.buildService(TaskSdkService::class.java, intent).create().startCommand(0, 1)
                intent = shadowOf(app).nextStartedService
            }
        }

        @JvmStatic
        fun waitFor(condition: () -> Boolean) {
            for (i in 0 until 300) {
                if (condition()) return
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertTrue(condition())
        }

        /** Secrets in the migrated format naming the given back end. */
        fun secrets(apiEndpoint: String): String {
            val cryptor = SecretsCryptor(SdkApplication.getInstance().getCrashReporter())
            // A fixed 32-byte key built from its indices, the same on every call.
            val key = ByteArray(32) { it.toByte() }
            val values = listOf("id", "secret", "hmac", "code", apiEndpoint, "https://data-api.example.test", "")
            return (listOf(cryptor.codec.encode(key)) + values.map { cryptor.codec.encode(cryptor.cryptor.encrypt(key, it.toByteArray())) }).joinToString("&")
        }
    }
}
