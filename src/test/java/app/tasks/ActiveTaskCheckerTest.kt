/*
 * Checks ActiveTaskChecker.hasManualRunningTask against tasks started through TaskSdkService
 * commands. Before each test, setUp serves a config from a local SdkBackendServer and downloads
 * it. The config holds one task, hourly, whose download job points at the silent socket. A started
 * task therefore stays in the scheduler's runningTasks long enough to be seen. Only a run started
 * under a TASK_NAME_OVERRIDE is expected to count as manual. tearDown withdraws consent, runs the
 * commands that were started, and waits until no alarm for hourly remains. Only then does it stop
 * the server, the socket and the running state.
 */
package app.tasks

import android.app.Application
import android.os.Bundle
import app.agreement.ConsentUpdateTask
import app.command.CommandServiceTest.Companion.runStartedCommands
import app.command.CommandServiceTest.Companion.secrets
import app.task.scheduling.AlarmTaskScheduler
import org.robolectric.Shadows.shadowOf
import app.command.CommandServiceTest.Companion.waitFor
import app.device.BaseSdkApplication
import app.device.SdkApplication
import app.sync.TaskState
import app.task.scheduling.CommandType
import app.util.BundleUtils
import backend.SdkBackendServer
import com.raltatia.sdk.data.task.TaskSdkService
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

/** The speed-test page's question: is a manually started task running in the SDK? */
@RunWith(RobolectricTestRunner::class)
class ActiveTaskCheckerTest {

    /**
     * A getter, so each read returns the application of the test now running.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val locator get() = SdkApplication.getInstance()
    /**
     * configFile and server are set in setUp before any test uses them.
     */
    private lateinit var configFile: File
    private lateinit var server: SdkBackendServer
    /** Takes connections and never answers, so the task's download job runs on until its read times out. */
    private val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    @Before
    fun setUp() {
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        configFile = File.createTempFile("config", ".json").apply {
            // The download URL is built from the silent socket's port, so the download job talks
            // to that socket. Port 0 at creation lets the system choose a free port.
            writeText("""{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"h0","cohort_id":"c1",
                "config":{"throughput":{"download":[{"url":"http://127.0.0.1:${silent.localPort}/download","test_size":1}]},
                "tasks":[{"id":"t1","name":"hourly","endpoint":"https://data-api.example.test/results",
                "schedule":{"initial_delay":60000,"repeat_period":3600000},"jobs":["THROUGHPUT_DOWNLOAD"],"execution_triggers":[]}]}}}""")
        }
        server = SdkBackendServer(configFile).start()
        // The SDK secret is built from this server's URL by the command tests' secrets helper.
        locator.keyValueRepository().putString("sdk_secret", secrets(server.url))
        locator.preferenceFlagRepository().setEnabled(true)
        // Downloading here stores the task hourly that the commands below schedule.
        locator.configDownloader().download()
    }

    @After
    fun tearDown() {
        // Consent is taken back, so no alarm of the served task is left for the next test.
        ConsentUpdateTask(null, false).run()
        runStartedCommands(app)
        // Polls until no scheduled alarm's pending intent carries hourly as its pipeline task
        // name.
        waitFor {
            shadowOf((locator.taskScheduler().platformScheduler as AlarmTaskScheduler).alarmManager).scheduledAlarms.none {
                shadowOf(it.operation).savedIntent.getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA")
                    ?.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") == "hourly"
            }
        }
        server.stop()
        silent.close()
        configFile.delete()
        locator.taskScheduler().markStopped(false)
    }

    /**
     * Applies extras to a new bundle and stores type under EXECUTION_TYPE. It then delivers the
     * intent to a freshly created service as start command 1.
     */
    private fun send(type: CommandType, extras: Bundle.() -> Unit) {
        val bundle = Bundle().apply(extras)
        BundleUtils.putEnum(bundle, "EXECUTION_TYPE", type)
        Robolectric.buildService(TaskSdkService::class.java, TaskSdkService.createIntent(app, bundle)).create().startCommand(0, 1)
    }

    private fun stop(name: String) {
        send(CommandType.STOP_TASK) { putString("TASK_NAME", name) }
        // Stopping continues after startCommand returns, so the test waits for the stored state to
        // reach STOPPED.
        waitFor { locator.taskRepository().findTask(name)?.state == TaskState.STOPPED }
    }

    @Test
    fun onlyARunningTaskStartedByHandCounts() {
        assertFalse(ActiveTaskChecker.hasManualRunningTask())

        // Scheduled under the task's own name, the task runs but is not expected to count as
        // manual.
        send(CommandType.SCHEDULE_TASK) { putString("SCHEDULE_TASK_TYPE", "hourly") }
        waitFor { locator.taskScheduler().runningTasks.any { it.name == "hourly" } }
        assertFalse(ActiveTaskChecker.hasManualRunningTask())
        stop("hourly")

        // The same task started under an override name is expected to count as a manual run.
        send(CommandType.SCHEDULE_TASK) { putString("SCHEDULE_TASK_TYPE", "hourly"); putString("TASK_NAME_OVERRIDE", "manual speed test") }
        waitFor { locator.taskScheduler().runningTasks.any { it.name == "manual speed test" } }
        assertTrue(ActiveTaskChecker.hasManualRunningTask())

        stop("manual speed test")
        // Once the manual run has stopped, no manual task counts as running.
        assertFalse(ActiveTaskChecker.hasManualRunningTask())
    }
}
