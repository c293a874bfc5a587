/*
 * Checks the gates a SCREEN_ON-triggered task passes: its groups' delays since their last run, and
 * an interruption trigger that stops it while running. configure applies a config built in place
 * through the syncer, and screenOn broadcasts the trigger and idles the main looper. Tests then
 * poll the task repository and the scheduler's running tasks with waitFor, after setUp has started
 * the SDK's provider, set the flag and stopped the trigger monitor.
 */
package app.sync

import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import app.command.CommandServiceTest.Companion.waitFor
import app.device.BaseSdkApplication
import app.device.SdkApplication
import app.task.scheduling.ExecutorTaskScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class TaskGatesTest {

    private val locator get() = SdkApplication.getInstance()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        locator.preferenceFlagRepository().setEnabled(true)
        locator.taskScheduler().triggerMonitor.stop()
    }

    /** Applies a config whose tasks run [job] when the screen comes on; [extra] adds each task's own fields, [measurement] the jobs' config. */
    private fun configure(hash: String, groupDelays: String, vararg tasks: Pair<String, String>, job: String = "NO_SUCH_JOB", measurement: String = "") {
        // Each pair's name becomes both the id and the name, and its extra is appended after the
        // triggers. Every call here passes a member there, since an empty extra would leave a
        // trailing comma.
        val items = tasks.joinToString(",") { (name, extra) ->
            """{"id":"$name","name":"$name","endpoint":"https://data-api.example.test/results","schedule":{"initial_delay":0,
               "repeat_period":3600000,"repeat_count":3},"jobs":["$job"],"execution_triggers":["SCREEN_ON"],$extra}"""
        }
        // measurement is spliced before task_config, so when given it must end with a comma, as
        // the THROUGHPUT_DOWNLOAD test's does.
        locator.configSyncer().applyConfig(
            """{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"$hash","cohort_id":"c1",
               "config":{$measurement"task_config":{"group_delays":[$groupDelays]},"tasks":[$items]}}}""")
    }

    private fun screenOn() {
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aTaskRunsOnlyOnceItsGroupDelayHasPassedSinceTheGroupsLastRun() {
        // Two groups with delays of 3600000 ms and 60000 ms; each task belongs to one of them.
        configure("groups", """{"group_name":"hourly","trigger_names":[],"delay":3600000},
            {"group_name":"minutely","trigger_names":[],"delay":60000}""",
            "waits" to """"groups":["hourly"]""", "runs" to """"groups":["minutely"]""")
        // Both groups last ran two minutes ago.
        val lastRun = System.currentTimeMillis() - 120000
        // Each stored task gets the same last run time, saved back through the repository the
        // scheduler reads.
        listOf("waits", "runs").forEach { name ->
            locator.taskRepository().save(locator.taskRepository().findTask(name)!!.also { it.output = it.output.copy(lastExecutionTime = lastRun) })
        }

        // Two minutes have passed: 120000 ≥ 60000, so the minutely task may run, but 120000 <
        // 3600000, so the hourly one must wait.
        screenOn()

        // A task with no job it could build runs and ends at once.
        waitFor { locator.taskRepository().findTask("runs")!!.output.lastExecutionTime > lastRun }
        val waiting = locator.taskRepository().findTask("waits")!!
        assertEquals(TaskState.READY, waiting.state)
        assertEquals(lastRun, waiting.output.lastExecutionTime)
        // The held-back task stays READY with its last run unchanged, and no future was ever
        // submitted for it.
        assertFalse((locator.taskScheduler().taskLifecycle as ExecutorTaskScheduler).futures.containsKey("waits"))
    }

    @Test
    fun theScreenGoingOffStopsARunningTaskWhoseInterruptionTriggerIsScreenOff() {
        // The task's download goes to a server that takes the connection and never answers, so it runs on.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent ->
            configure("interruption", "", "screen" to """"interruption_triggers":["SCREEN_OFF"]""", job = "THROUGHPUT_DOWNLOAD",
                measurement = """"throughput":{"download":[{"url":"http://127.0.0.1:${silent.localPort}/download","test_size":1}]},""")
            screenOn()
            // The task must be running before the screen goes off, or there would be nothing for
            // the trigger to stop.
            waitFor { locator.taskScheduler().runningTasks.any { it.name == "screen" } }

            // Marks the screen as off in the shadow power manager, and idling the main looper lets
            // the resulting work run.
            shadowOf(app.getSystemService(PowerManager::class.java)).turnScreenOn(false)
            shadowOf(Looper.getMainLooper()).idle()

            // The task ends STOPPED and is no longer among the scheduler's running tasks.
            waitFor { locator.taskRepository().findTask("screen")!!.state == TaskState.STOPPED }
            assertTrue(locator.taskScheduler().runningTasks.none { it.name == "screen" })
        }
    }
}
