/*
 * Robolectric tests for two SDK stores, both reached through the SdkApplication locator with data
 * collection enabled. The first test follows the public-IP store from configuration to fetch,
 * result storage and the per-network history in the key-value repository. The second test
 * schedules a task whose job finishes at once and checks that it lands in the completed-task and
 * stats stores. It then adds usage events to show how they merge per task and day.
 */
package app.data

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.config3.DeviceLocation
import app.config3.PublicIp
import app.config3.ScheduleConfig
import app.config3.ServerItem
import app.device.BaseSdkApplication
import app.device.SdkApplication
import app.dispatch.DateTimeRepository
import app.icmp.JobFactory
import app.icmp.JobType
import app.db.JobResultTable
import app.model.ReportEvent
import app.storage.JobResultRow
import q9.PublicIpResult
import app.result.TaskCreator
import app.sync.DataUsageLimits
import app.telemetry.JobIdFactory
import app.trigger2.TriggerSource
import backend.SdkBackendServer
import db.LocationRepository
import job.Endpoint
import m7.ScheduleConfigMapper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class DataStoresTest {

    private val locator get() = SdkApplication.getInstance()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The `!!` fails setup if the SDK's provider does not resolve. Collection is enabled so
        // that stores and the scheduler act.
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        locator.preferenceFlagRepository().setEnabled(true)
    }

    /**
     * The endpoint is also used as the config hash, so each config applied below carries a
     * different hash.
     */
    private fun config(publicIpEndpoint: String) =
        """{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"$publicIpEndpoint",
           "config":{"tasks":[],"api":{"public_ip_endpoint":"$publicIpEndpoint"}}}}"""

    @Test
    fun publicIpIsFetchedFromTheConfiguredEndpointThenCached() {
        val server = SdkBackendServer(File("unused")).start()
        try {
            val store = locator.publicIpRepository()
            // No endpoint in the config, then one that is not a URL: no address.
            assertNull(store.getPublicIp())
            // An endpoint that is not a URL gives no address, just as no endpoint does.
            locator.configSyncer().applyConfig(config("not a url"))
            assertNull(store.getPublicIp())

            // With the local back end's public-ip path configured, the store fetches the loopback
            // address from it.
            locator.configSyncer().applyConfig(config("${server.url}/public-ip"))
            val ip = store.getPublicIp()
            assertEquals("127.0.0.1", ip)

            // A job's result with the address is kept and read back; a row that does not read is left out.
            val results = locator.jobResultRepository()
            val result = PublicIpResult(1L, 2L, "daily", "PUBLIC_IP", "https://data-api.example.test", 3L, ip, store.getLocalIpJson())
            results.addResult(result)
            // A raw row whose JSON is just "{" is written beside the real result. toJobResults
            // drops it, so only the one parsed result comes back.
            locator.dataSource().insert(JobResultTable(), JobResultTable().toContentValues(JobResultRow(0, "daily", "PUBLIC_IP", 4L, "{")))
            assertEquals(listOf(result), results.toJobResults(results.selectResults("daily")))

            // History is kept per first argument: key 1 ends with the second save (time 2000), key
            // 0 with the third. "last_public_ip" holds the third save's address even though its
            // time of 1500 is below 2000, so it follows call order and not time.
            store.savePublicIp(PublicIp(1, "192.0.2.1", 1000L, true))
            store.savePublicIp(PublicIp(1, ip, 2000L, true))
            store.savePublicIp(PublicIp(0, "198.51.100.7", 1500L, false))
            val keyValues = locator.keyValueRepository()
            assertEquals("198.51.100.7", keyValues.getString("last_public_ip", null))
            val history = JSONObject(keyValues.getString("last_public_ips", null)!!)
            assertEquals("127.0.0.1", history.getJSONObject("1").getString("public_ip"))
            assertEquals(2000L, history.getJSONObject("1").getLong("time"))
            assertEquals("198.51.100.7", history.getJSONObject("0").getString("public_ip"))

            // Clearing the cache removes the per-key history from the key-value store.
            store.clearCache()
            assertNull(keyValues.getString("last_public_ips", null))
        } finally {
            server.stop()
        }
    }

    /** A job that finishes at once. */
    private class FinishingJob : Endpoint(JobIdFactory()) {
        override val jobType = JobType.VIDEO.name
        override fun runJob(taskId: Long, taskName: String, dataEndpoint: String, dataSendingEnabled: Boolean) {
            finishJob(taskName, taskId)
        }
    }

    @Test
    fun aCompletedRunIsInTheHistoryAndUsageIsSummedPerTaskAndDay() {
        // A TaskCreator whose job factory maps VIDEO to FinishingJob. This keeps the scheduled run
        // local and quick.
        val creator = TaskCreator(
            DateTimeRepository(), locator.triggerFactory(), JobFactory(mapOf(JobType.VIDEO to { _: String -> FinishingJob() })),
            null, ScheduleConfigMapper(), locator.sharedJobDataRepository(), locator.preferenceFlagRepository(), locator.systemStatus(),
            locator.taskNetworkStatsCollectorFactory(), locator.taskStatsRepository(), locator.configRepository(), null
        )
        val task = creator.createTask(
            ServerItem("usage", "usage", "https://data-api.example.test/results", ScheduleConfig(0, 3600000L, 2), listOf("VIDEO"),
                emptyList(), emptyList(), DataUsageLimits(), true, false, "", false, emptyList(), 0, "")
        )
        assertFalse(locator.completedTasksRepository().isTaskCompleted(task.id))

        locator.taskScheduler().schedule(task, false, TriggerSource.SCHEDULE_TASK_COMMAND_TRIGGER)
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 s until the run writes a stats row. Unlike waitFor, this loop does not
        // idle the main looper.
        while (locator.taskStatsRepository().getByTask(task).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertTrue(locator.completedTasksRepository().isTaskCompleted(task.id))
        assertEquals(1, locator.taskStatsRepository().getByTask(task).size)

        // Two runs on one day and network share a row; the next day starts another.
        val day = GregorianCalendar(2026, 0, 1, 10, 0).timeInMillis
        val stats = locator.taskStatsRepository()
        stats.addDataUsage(ReportEvent(day, "usage", 1, 13, 4, 1, 100, 0, 30, 0, 70, 0))
        stats.addDataUsage(ReportEvent(day + 3600_000L, "usage", 1, 13, 4, 0, 0, 50, 0, 20, 0, 30))
        stats.addDataUsage(ReportEvent(day + 24 * 3600_000L, "usage", 1, 13, 4, 1, 5, 0, 5, 0, 0, 0))
        // Filtered to network type 1 and ordered by timestamp, so rows[0] is the first day and
        // rows[1] the next.
        val rows = stats.getByTask(task).filter { it.networkType == 1 }.sortedBy { it.timestamp }
        assertEquals(2, rows.size)
        // Each first-day field sums the two same-day events: 100+0, 0+50, 30+0, 0+20, 70+0 and
        // 0+30.
        assertEquals(listOf(100L, 50L, 30L, 20L, 70L, 30L), rows[0].let {
            listOf(it.foregroundDataUsage, it.backgroundDataUsage, it.foregroundUploadDataUsage, it.backgroundUploadDataUsage,
                it.foregroundDownloadDataUsage, it.backgroundDownloadDataUsage)
        })
        assertEquals(5L, rows[1].foregroundDataUsage)
    }
}
