/*
 * Runs tasks built from a server item through ExecutorTaskScheduler on a real executor, then
 * checks the outcome in the locator's task repository and in the shadowed alarm manager. The task
 * helper gets its jobs from a JobFactory that maps three job types to RecordingJob. Each
 * RecordingJob appends its type to the shared ran list and then either finishes or marks its task
 * ERROR. The run helper schedules the task and blocks on its future, so every assertion reads
 * state the executor thread has already written. setUp enables the preference flag that the
 * locator's repositories read.
 */
package app.task.scheduling

import android.app.AlarmManager
import app.config3.ScheduleConfig
import app.config3.ServerItem
import app.crash.CrashReporter
import app.device.BaseSdkApplication
import app.device.ReportingExecutor
import app.device.SdkApplication
import app.dispatch.DateTimeRepository
import app.icmp.JobFactory
import app.icmp.JobType
import app.result.TaskCreator
import app.sync.DataUsageLimits
import app.sync.Task
import app.sync.TaskState
import app.telemetry.JobIdFactory
import job.Endpoint
import m7.ScheduleConfigMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExecutorTaskSchedulerTest {

    /**
     * Job types in the order their jobs ran; written on the executor thread and read only after
     * run has returned.
     */
    private val ran = mutableListOf<String>()
    /**
     * Set only by the SEND_RESULTS job: true when the task's network stats already had a positive
     * end time as that job ran.
     */
    private var sendResultsSawUsage = false

    /** A job that records its run, then finishes or fails its task. */
    private inner class RecordingJob(override val jobType: String, private val fails: Boolean) : Endpoint(JobIdFactory()) {
        override fun runJob(taskId: Long, taskName: String, dataEndpoint: String, dataSendingEnabled: Boolean) {
            super.runJob(taskId, taskName, dataEndpoint, dataSendingEnabled)
            ran += jobType
            if (jobType == JobType.SEND_RESULTS.name) {
                sendResultsSawUsage = task!!.networkStats!!.endTime > 0
            }
            // Only LATENCY is built with fails = true, so it marks the task ERROR without calling
            // finishJob. Every other job calls finishJob.
            if (fails) task!!.state = TaskState.ERROR else finishJob(taskName, taskId)
        }
    }

    /**
     * Reporter that drops everything, so ReportingExecutor has a reporter to call.
     */
    private val reporter = object : CrashReporter {
        override fun initialise(apiConfigSecret: String) {}
        override fun report(e: Throwable) {}
        override fun report(message: String?) {}
        override fun report(e: Exception, message: String) {}
    }

    /**
     * A getter, so each read calls SdkApplication.getInstance() anew instead of keeping one
     * instance in a field.
     */
    private val locator get() = SdkApplication.getInstance()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        locator.preferenceFlagRepository().setEnabled(true)
    }

    /**
     * A job name with no entry in the factory map, such as NO_SUCH_JOB, gets no job; the tests
     * rely on this.
     */
    private fun task(name: String, vararg jobs: String): Task {
        val jobFactory = JobFactory(mapOf(
            JobType.LATENCY to { _: String -> RecordingJob(JobType.LATENCY.name, true) },
            JobType.VIDEO to { _: String -> RecordingJob(JobType.VIDEO.name, false) },
            JobType.SEND_RESULTS to { _: String -> RecordingJob(JobType.SEND_RESULTS.name, false) }
        ))
        val creator = TaskCreator(
            DateTimeRepository(), locator.triggerFactory(), jobFactory, null, ScheduleConfigMapper(), null,
            locator.preferenceFlagRepository(), locator.systemStatus(), locator.taskNetworkStatsCollectorFactory(), null,
            locator.configRepository(), null
        )
        // The 3600000 ms in the ScheduleConfig is the gap the first test expects between the last
        // successful run and the next start time.
        return creator.createTask(
            ServerItem(name, name, "https://data-api.example.test/results", ScheduleConfig(0, 3600000L, 2), jobs.toList(),
                emptyList(), emptyList(), DataUsageLimits(), true, false, "", false, emptyList(), 0, "")
        )
    }

    private fun run(task: Task) {
        val scheduler = ExecutorTaskScheduler(ReportingExecutor(reporter), DateTimeRepository())
        // The locator's scheduler is the listener, so it handles the finished task; the first test
        // reads the stored task and its alarm back from it.
        task.listener = locator.taskScheduler()
        scheduler.schedule(task, true)
        // The future is kept under the task's name. get throws TimeoutException after 5 s, which
        // fails the test.
        scheduler.futures[task.name]!!.get(5, TimeUnit.SECONDS)
    }

    @Test
    fun jobsRunInOrderAndAFinishedTaskIsCountedAndScheduledAgain() {
        val task = task("ordered", "VIDEO", "NO_SUCH_JOB", "SEND_RESULTS")

        run(task)

        // NO_SUCH_JOB is skipped, and the jobs that were built run in list order.
        assertEquals(listOf("VIDEO", "SEND_RESULTS"), ran)
        // The data used is taken before the results are sent.
        assertTrue(sendResultsSawUsage)
        val stored = locator.taskRepository().findTask("ordered")!!
        assertEquals(1, stored.output.currentExecutionCount)
        // If the last successful run was at T, the next start is expected at T + 3600000.
        assertEquals(stored.output.lastSuccessfulExecutionTime + 3600000L, stored.output.startTime)
        // The cast throws unless the locator's platform scheduler is an AlarmTaskScheduler.
        val alarms = shadowOf((locator.taskScheduler().platformScheduler as AlarmTaskScheduler).alarmManager).scheduledAlarms
        assertTrue(alarms.any { it.triggerAtMs == stored.output.startTime })
    }

    @Test
    fun aFailedJobStopsTheJobsAfterIt() {
        val task = task("failing", "LATENCY", "VIDEO")

        run(task)

        // LATENCY fails, so VIDEO after it never runs.
        assertEquals(listOf("LATENCY"), ran)
        assertEquals(TaskState.ERROR, task.state)
    }

    @Test
    fun aTaskNoneOfWhoseJobsCouldBeBuiltEnds() {
        val task = task("jobless", "NO_SUCH_JOB")

        run(task)

        // It finished, so it was counted and can run again.
        assertEquals(1, locator.taskRepository().findTask("jobless")!!.output.currentExecutionCount)
    }
}
