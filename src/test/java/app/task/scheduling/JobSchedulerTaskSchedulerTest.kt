/*
 * Schedules one stored task through JobSchedulerTaskScheduler2 on Robolectric's JobScheduler and
 * checks the pending job it leaves. The test then plays the framework's part: it starts
 * LongRunningJobService with parameters rebuilt from that job's id and transient extras. It polls
 * the repository until the task leaves READY. The task is saved before scheduling, and all later
 * state checks read it back by name. Unscheduling at the end must remove the pending job again.
 */
package app.task.scheduling

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.Bundle
import android.os.PersistableBundle
import app.config3.ScheduleConfig
import app.config3.ServerItem
import app.crash.CrashReporter
import app.device.BaseSdkApplication
import app.device.DeviceSdk
import app.device.SdkApplication
import app.sync.DataUsageLimits
import app.sync.TaskState
import app.telemetry.PipelineTaskBundleMapper
import com.raltatia.sdk.data.task.LongRunningJobService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JobSchedulerTaskSchedulerTest {

    private val reporter = object : CrashReporter {
        override fun initialise(apiConfigSecret: String) {}
        override fun report(e: Throwable) {}
        override fun report(message: String?) {}
        override fun report(e: Exception, message: String) {}
    }

    /** The framework builds JobParameters itself; here its widest constructor gets the job's id and extras. */
    private fun parameters(jobId: Int, transientExtras: Bundle): JobParameters {
        // Reflection picks the constructor with the most parameters and fills each parameter by
        // its type alone.
        val constructor = JobParameters::class.java.declaredConstructors.maxBy { it.parameterCount }
        var idGiven = false
        val args = constructor.parameterTypes.map {
            when (it) {
                Bundle::class.java -> transientExtras
                PersistableBundle::class.java -> PersistableBundle()
                // Only the first int parameter gets jobId; any later int gets 0. For (int, Bundle,
                // int) the arguments are (jobId, extras, 0).
                Int::class.javaPrimitiveType -> if (idGiven) 0 else jobId.also { idGiven = true }
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        // The chosen constructor need not be public, so access is forced before newInstance.
        constructor.isAccessible = true
        return constructor.newInstance(*args.toTypedArray()) as JobParameters
    }

    @Test
    fun theScheduledJobStartsTheServiceThatRunsTheTask() {
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        val locator = SdkApplication.getInstance()
        val task = locator.taskItemConfigMapper().createTask(
            ServerItem("jobs", "jobs", "https://data-api.example.test/results", ScheduleConfig(5000L), listOf("VIDEO"),
                emptyList(), emptyList(), DataUsageLimits(), true, false, "", false, emptyList(), 0, "")
        )
        // The scheduled execution time is put 5 s ahead of now, so the job is booked with a delay.
        task.output = task.output.copy(scheduleExecutionTime = System.currentTimeMillis() + 5000L)
        locator.taskRepository().save(task)
        val jobScheduler = app.getSystemService(JobScheduler::class.java)
        val scheduler = JobSchedulerTaskScheduler2(app, DeviceSdk(), jobScheduler, PipelineTaskBundleMapper, reporter)

        scheduler.schedule(task, false)

        // getPendingJob returns null when nothing is pending under that id, and the !! then fails
        // the test.
        val job = shadowOf(jobScheduler).getPendingJob(1122115566)!!
        assertEquals(LongRunningJobService::class.java.name, job.service.className)
        // The job's latest run time, found as now plus the max execution delay, should land 3000
        // ms after the task's start time, give or take 1000 ms. With a start time of now + 5000,
        // the delay should be about 8000.
        assertEquals((task.output.startTime + 3000).toDouble(), (System.currentTimeMillis() + job.maxExecutionDelayMillis).toDouble(), 1000.0)
        // setupService creates the service; onStartJob is then called directly, as the framework
        // would.
        Robolectric.setupService(LongRunningJobService::class.java).onStartJob(parameters(job.id, job.transientExtras))
        val deadline = System.currentTimeMillis() + 5000
        // The task runs off this thread, so the state is polled every 20 ms for up to 5 s.
        while (locator.taskRepository().findTask("jobs")!!.state == TaskState.READY && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // Started, or already through its job (a config of an earlier test may end the video job at once).
        assertTrue(locator.taskRepository().findTask("jobs")!!.state in listOf(TaskState.STARTED, TaskState.FINISHED))

        // Unscheduling must leave no pending job under the same id.
        scheduler.unschedule(task)
        assertNull(shadowOf(jobScheduler).getPendingJob(1122115566))
    }
}
