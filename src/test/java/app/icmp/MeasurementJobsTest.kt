package app.icmp

import app.config3.ConfigResult
import app.config3.ScheduleConfig
import app.config3.ServerItem
import app.crash.CrashReporter
import app.device.BaseSdkApplication
import app.device.ReportingExecutor
import app.device.SdkApplication
import app.dispatch.DateTimeRepository
import app.ping.ResultCode
import app.result.TestResult
import app.sync.DataUsageLimits
import app.sync.Task
import app.task.scheduling.ExecutorTaskScheduler
import job.JobListener
import job.JobResult
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Each measurement job runs in a scheduled task, built by the locator's job factory, against its stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeasurementJobsTest {

    private val locator get() = SdkApplication.getInstance()
    private val results = CopyOnWriteArrayList<Pair<String, JobResult>>()

    private val reporter = object : CrashReporter {
        override fun initialise(apiConfigSecret: String) {}
        override fun report(e: Throwable) {}
        override fun report(message: String?) {}
        override fun report(e: Exception, message: String) {}
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        locator.preferenceFlagRepository().setEnabled(true)
    }

    private fun useConfig(measurement: String) {
        val json = """{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"h","cohort_id":"c1",
            "config":{$measurement,"tasks":[]}}}"""
        locator.configRepository().saveConfig(locator.configSyncer().configMapper.parseConfig(json) as ConfigResult.Success)
    }

    /** Runs a task of the one job as the executor scheduler runs it, and gives the job's final result. */
    private fun run(job: JobType): JobResult {
        val task: Task = locator.taskItemConfigMapper().createTask(
            ServerItem(job.name, job.name, "https://data-api.example.test/results", ScheduleConfig(0, 3600000L, 1), listOf(job.name),
                emptyList(), emptyList(), DataUsageLimits(), true, false, "", false, emptyList(), 0, "")
        )
        task.jobs.single().jobListener = object : JobListener {
            override fun onProgress(jobType: String, result: JobResult) {}
            override fun onJobResult(jobType: String, result: JobResult) { results.add(jobType to result) }
        }
        val scheduler = ExecutorTaskScheduler(ReportingExecutor(reporter), DateTimeRepository())
        task.listener = locator.taskScheduler()
        scheduler.schedule(task, true)
        scheduler.futures[task.name]!!.get(60, TimeUnit.SECONDS)
        assertEquals(job.name, results.single().first)
        return results.single().second
    }

    @Test
    fun icmpJobPingsAndTracesTheLocalHostWithTheMachinesPing() {
        useConfig(""""icmp":{"destination":"127.0.0.1","destinations":[],"count":3,"interval":200,"traceroute_enabled":true,"ping_binary":"ping%s"}""")

        val result = run(JobType.THROUGHPUT_ICMP) as TestResult

        assertEquals(ResultCode.COMPLETED.value, result.resultCode)
        assertEquals("[127.0.0.1,127.0.0.1]", result.sourceAndDestination)
        assertEquals(3, result.sendPktCnt)
        assertEquals(0, result.lostPktCnt)
        // ping's round trips are halved; 56 data bytes make an 84-byte IPv4 packet.
        assertTrue(result.avgRTT!! > 0 && result.minRTT!! <= result.maxRTT!!)
        assertEquals(84, result.ttl)
        assertEquals(ResultCode.COMPLETED.value, result.traceCode)
        val hop = JSONArray(result.traceRoutePath).getJSONObject(0)
        assertEquals("127.0.0.1", hop.getString("ip_address"))
        assertEquals(1, result.hopCount)
    }
}
