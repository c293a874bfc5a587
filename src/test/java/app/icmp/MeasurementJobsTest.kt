/*
 * Runs each measurement job the way the SDK's executor scheduler would. A ServerItem naming the
 * jobs becomes a task through a TaskCreator, every job's listener is wrapped to record final
 * results and errors, and the task is scheduled and awaited. Each test first saves a config whose
 * measurement section points the job at something local: a UDP echo server, a speed-test server, a
 * raw socket, a shell script standing in for ping, or shadowed connectivity and Wi-Fi services. It
 * then checks the returned result and often that the same result was stored. The results and
 * errors lists persist across runs within a test, so tests clear them between runs, and jobs with
 * deadlines run inside withRunningClock.
 */
package app.icmp

import android.content.BroadcastReceiver
import android.content.IntentFilter
import app.config3.ConfigResult
import app.connectivity.ConnectivityAssistantResult
import app.connectivity.assistant.ConnectivityAssistantJobResult
import app.connectivity.assistant.TelemetryMapper
import core.CoreJobResult
import model.DeviceSnapshot
import model.WifiInfo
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
import java.util.concurrent.atomic.AtomicBoolean
import java.time.Duration
import org.robolectric.shadows.ShadowSystemClock
import app.result.TaskCreator
import app.telemetry.JobIdFactory
import app.location.DeviceLocationRepository
import android.location.Location
import events.EventRecorder
import m7.ScheduleConfigMapper
import results.ThroughputResponse
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import app.result.IpWifiResultMapper
import q9.PublicIpResult
import backend.SdkBackendServer
import java.io.File
import javax.net.ssl.HttpsURLConnection
import org.robolectric.shadows.ShadowWifiInfo
import android.telephony.TelephonyManager
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.jobresult.JobResultListener
import app.jobresult.JobResultUseCase
import com.raltatia.sdk.data.task.TaskSdkService
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import app.records.TestResultRecord
import measurements.DownloadThroughputResult
import measurement.DownloadResult
import app.telemetry.NetworkUtils
import transfer.SpeedTestServer
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.io.IOException
import kotlin.concurrent.thread

/** Each measurement job runs in a scheduled task, built by the locator's job factory, against its stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeasurementJobsTest {

    /**
     * A getter, so the locator singleton is looked up on each use rather than captured when the
     * test object is built.
     */
    private val locator get() = SdkApplication.getInstance()
    /**
     * Pairs of job type name and final result; a concurrent list lets job callbacks add entries
     * while the test thread reads.
     */
    private val results = CopyOnWriteArrayList<Pair<String, JobResult>>()
    /**
     * Only the failing job's type name is kept; the error text is dropped.
     */
    private val errors = CopyOnWriteArrayList<String>()

    /**
     * Given to the ReportingExecutor; it discards every report.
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
        // Acquiring a client for the SDK's provider authority has the platform create that
        // provider before any test uses the locator; the non-null assertion fails setup if nothing
        // answers, and the client is closed at once.
        app.contentResolver.acquireContentProviderClient(BaseSdkApplication.providerAuthority(app))!!.close()
        // Turns the SDK's preference flag on before each test's job runs.
        locator.preferenceFlagRepository().setEnabled(true)
    }

    private fun useConfig(measurement: String) {
        // The measurement fragment is spliced in beside an empty task list, so each config carries
        // only the section under test.
        val json = """{"content":{"lastModifiedAt":"2026-12-01T00:00:00Z","metaId":1,"config_id":7,"config_hash":"h","cohort_id":"c1",
            "config":{$measurement,"tasks":[]}}}"""
        // The cast throws unless the mapper returns a success, so a malformed fragment fails the
        // test here rather than during the run.
        locator.configRepository().saveConfig(locator.configSyncer().configMapper.parseConfig(json) as ConfigResult.Success)
    }

    /**
     * Runs a task of the one job (or of [jobs]) as the executor scheduler runs it, and gives the job's final result.
     */
    private fun run(job: JobType, creator: TaskCreator = locator.taskItemConfigMapper(), jobs: List<JobType> = listOf(job), name: String = job.name,
                    dataEndpoint: String = "https://data-api.example.test/results", whileRunning: () -> Unit = {}): JobResult {
        // Both leading strings of the item come from name, and the job types are passed as names
        // in the order given; the schedule and limit arguments are the same for every test.
        val task: Task = creator.createTask(
            ServerItem(name, name, dataEndpoint, ScheduleConfig(0, 3600000L, 1), jobs.map { it.name },
                emptyList(), emptyList(), DataUsageLimits(), true, false, "", false, emptyList(), 0, "")
        )
        // Each job reports to the job-result service; the final results and errors are kept here on the way.
        for (each in task.jobs) {
            // The original listener, possibly null, is kept so progress and results still reach
            // the job-result service; errors are recorded but not forwarded to it.
            val service = each.jobListener
            each.jobListener = object : JobListener {
                override fun onProgress(jobType: String, result: JobResult) { service?.onProgress(jobType, result) }
                override fun onJobResult(jobType: String, result: JobResult) {
                    results.add(jobType to result)
                    service?.onJobResult(jobType, result)
                }
                override fun onError(jobType: String, error: String) { errors.add(jobType) }
            }
        }
        // A new scheduler for each run, so futures from an earlier run in the same test are not
        // mixed in.
        val scheduler = ExecutorTaskScheduler(ReportingExecutor(reporter), DateTimeRepository())
        // The locator's task scheduler listens to the task, as when the SDK schedules it.
        task.listener = locator.taskScheduler()
        scheduler.schedule(task, true)
        // Runs on the test thread after scheduling and before the wait, which lets a test drive
        // connectivity changes while the job is in flight.
        whileRunning()
        // Waits up to a minute on the future kept under the task's name; a timeout or a failed
        // task throws here.
        scheduler.futures[task.name]!!.get(60, TimeUnit.SECONDS)
        // single throws unless exactly one final result carries this job's name, which is why
        // tests clear results before another run of the same job.
        return results.single { it.first == job.name }.second
    }

    /** The [result] the task kept in the locator's results store under the task's name, read back. */
    private fun stored(job: JobType, result: JobResult) = locator.jobResultRepository().run {
        // The task's stored results are narrowed to the one written at this result's time for this
        // job type; single fails if there are none or several.
        toJobResults(selectResults(result.taskName).filter { it.time == result.timeOfResult && it.jobType == job.name }).single()
    }

    /**
     * The packet count of five is what the server-response tests get back as five up blocks and
     * five ping times.
     */
    private fun serverResponseConfig(port: Int, servers: String, default: String) = useConfig(
        """"server_response":{"test_servers":[$servers],"test_server_default":"$default","port":$port,"packet_count":5,"packet_delay_ms":10,"timeout_ms":3000}""")

    @Test
    fun serverResponseJobMeasuresTheEchoOfTheServerNearestTheDevice() {
        UdpEchoServer().use { echo ->
            serverResponseConfig(echo.port, """{"latitude":51.5,"longitude":-0.12,"server":"far.invalid"},
                {"latitude":48.86,"longitude":2.35,"server":"127.0.0.1"},{"latitude":-32768,"longitude":-32768,"server":"unknown.invalid"}""", "default.invalid")
            (locator.locationRepository() as DeviceLocationRepository).onLocationChanged(Location("gps").apply { latitude = 48.85; longitude = 2.34 })
            // A factory that knows only this job type, building a server-response task on the
            // locator's location repository, which holds the position just set.
            val jobs = JobFactory(mapOf(JobType.THROUGHPUT_SERVER_RESPONSE to { _: String ->
                ServerResponseTestTask(RuntimeEnvironment.getApplication(), locator.serviceContainer(), DateTimeRepository(), JobIdFactory(), EventRecorder(),
                    locator.continuousNetworkDetector(), locator.serviceStateDetector(JobType.THROUGHPUT_SERVER_RESPONSE),
                    locator.locationRepository(), locator.connectionRepository())
            }))
            // Uses that factory in place of the locator's own task mapper, so only this job's
            // construction differs.
            val creator = TaskCreator(DateTimeRepository(), locator.triggerFactory(), jobs, null, ScheduleConfigMapper(), null,
                locator.preferenceFlagRepository(), locator.systemStatus(), locator.taskNetworkStatsCollectorFactory(), null, locator.configRepository(), null)

            val result = run(JobType.THROUGHPUT_SERVER_RESPONSE, creator) as ThroughputResponse

            // This result type carries its result code in timeMs, so the code is compared there.
            assertEquals(ResultCode.COMPLETED.value, result.timeMs)
            assertEquals("[127.0.0.1,127.0.0.1]", result.server)
            assertEquals(5, result.upBlocks)
            assertEquals(0, result.downBlockSize)
            assertEquals("0,1,2,3,4", result.pingTime)
            assertTrue(result.timeStarted!! >= result.downBlocks!!)
        }
    }

    @Test
    fun serverResponseJobReportsAnUnknownServerAndMissingEchoes() {
        UdpEchoServer { it < 2 }.use { echo ->
            // No location: the default server is used, and a name that does not resolve is a DNS error.
            serverResponseConfig(echo.port, "", "no-such-server.invalid")
            // A failed lookup still ends the task and returns a result, carrying the DNS error
            // code.
            assertEquals(ResultCode.DNS_ERROR.value, (run(JobType.THROUGHPUT_SERVER_RESPONSE) as ThroughputResponse).timeMs)
            // Cleared so the next run's single call sees only its own result.
            results.clear()

            // Two of five echoes come back before the deadline.
            serverResponseConfig(echo.port, "", "127.0.0.1")
            // The running clock lets the job's timeout pass while the three missing echoes never
            // arrive.
            val result = withRunningClock { run(JobType.THROUGHPUT_SERVER_RESPONSE) } as ThroughputResponse
            assertEquals(ResultCode.TIMEOUT.value, result.timeMs)
            // A timed-out result is still written to the store intact.
            assertEquals(result, stored(JobType.THROUGHPUT_SERVER_RESPONSE, result))
        }
    }

    @Test
    fun downloadJobMeasuresTheSpeedOfATransferFromTheSpeedTestServer() {
        SpeedTestServer().use { server ->
            useConfig(""""throughput":{"download":[{"url":"${server.url("/download")}","timeout_ms":20000,"monitor_collection_rate_ms":10,"test_size":1}]}""")

            val result = withRunningClock { run(JobType.THROUGHPUT_DOWNLOAD) } as DownloadThroughputResult

            assertEquals(ResultCode.COMPLETED.value, result.testStatus)
            // The configured test_size of 1 is reported as 1,000,000 bytes.
            assertEquals(1_000_000L, result.testSize)
            assertEquals("[127.0.0.1,127.0.0.1]", result.testServer)
            assertTrue(result.downloadSpeed!! > 0 && result.ttfb!! >= result.ttfa!!)
            // The comma-separated cumulative byte samples must never decrease and never exceed the
            // test size.
            val samples = result.cumulativeBytes!!.split(",").map { it.toLong() }
            assertTrue(samples == samples.sorted() && samples.last() <= 1_000_000L)
            // The result's telemetry map.
            val map = NetworkUtils.instance.toMap(result)
            // The telemetry map exposes the speed and the events under the job's download keys
            // unchanged.
            assertEquals(result.downloadSpeed, map["THROUGHPUT_DOWNLOAD_SPEED"])
            assertEquals(result.events, map["THROUGHPUT_DOWNLOAD_EVENTS"])
            assertEquals(result, stored(JobType.THROUGHPUT_DOWNLOAD, result))
        }
    }

    @Test
    fun downloadJobReportsARefusedConnection() {
        // Binding port 0 picks a free port and closing the socket frees it again, so a connection
        // to it is expected to be refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        useConfig(""""throughput":{"download":[{"url":"http://127.0.0.1:$closedPort/download","test_size":0}]}""")

        val result = run(JobType.THROUGHPUT_DOWNLOAD) as DownloadThroughputResult

        assertEquals(ResultCode.REMOTE_CONNECTION_FAILURE.value, result.testStatus)
        // A failed connection reports a speed of exactly zero.
        assertEquals(0.0, result.downloadSpeed!!, 0.0)
    }

    /**
     * Points the speed test at a single short-distance server; the duration and media count limits
     * are the same for all speed tests here.
     */
    private fun speedTestConfig(server: String) = useConfig(
        """"speed_test":{"duration_max_download":300,"media_count_max_download":100,"short_distance_servers":[{"server":"$server","score":1}]}""")

    @Test
    fun speedTestDownloadJobMovesBytesFromTheSpeedTestServerOnItsThreads() {
        SpeedTestServer().use { server ->
            speedTestConfig(server.url("/download?bytes=1000000"))

            val result = withRunningClock { run(JobType.DOWNLOAD_SPEED) } as DownloadResult

            // It stops once 100 kilobytes have come in, well before the two files are through.
            assertTrue(result.bytes in 100L * 1024 until 2_000_000L)
            assertTrue(result.speed > 0)
        }
    }

    @Test
    fun speedTestDownloadThreadsReadOverTheConnectionTheyOpened() {
        // Counts the connections it accepts and the requests it answers, each with a megabyte.
        val connections = AtomicInteger()
        val requests = AtomicInteger()
        // Port 0 gets a free port; closing the socket at the end of use makes accept throw, which
        // ends the accept loop.
        ServerSocket(0).use { server ->
            thread(isDaemon = true) {
                while (true) {
                    val socket = try { server.accept() } catch (e: IOException) { break }
                    connections.incrementAndGet()
                    // Each connection is served on its own daemon thread, so a slow reader does
                    // not hold up accepting the next connection.
                    thread(isDaemon = true) {
                        try {
                            socket.use {
                                // A request counts only once its first line arrives, so a
                                // connection closed without sending anything raises the connection
                                // count alone.
                                if (it.getInputStream().bufferedReader().readLine() != null) {
                                    requests.incrementAndGet()
                                    // The headers announce a 1,000,000-byte body, which follows as
                                    // zero bytes.
                                    it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n".toByteArray() + ByteArray(1_000_000))
                                }
                            }
                        } catch (e: IOException) {}
                    }
                }
            }
            speedTestConfig("http://127.0.0.1:${server.localPort}/download")

            val result = withRunningClock { run(JobType.DOWNLOAD_SPEED) } as DownloadResult

            assertTrue(result.bytes > 0)
            // A connection that is still to send its request gets a moment.
            repeat(50) { if (requests.get() != connections.get()) Thread.sleep(100) }
            assertTrue(requests.get() > 0)
            // Equal counts mean every connection the download threads opened also carried a
            // request.
            assertEquals(requests.get(), connections.get())
        }
    }

    @Test
    fun speedTestDownloadJobEndsAtItsTimeLimitWhenTheServerRefuses() {
        val closedPort = ServerSocket(0).use { it.localPort }
        speedTestConfig("http://127.0.0.1:$closedPort/download?bytes=1000000")

        val result = run(JobType.DOWNLOAD_SPEED) as DownloadResult

        // With every connection refused, nothing is moved, so bytes and speed both come back as
        // zero.
        assertEquals(0L, result.bytes)
        assertEquals(0L, result.speed)
    }

    @Test
    fun uploadJobSendsItsBytesToTheSpeedTestServer() {
        SpeedTestServer().use { server ->
            useConfig(""""throughput":{"upload":[{"url":"${server.url("/upload")}","http_method":"PUT","url_suffix_range":0,"monitor_collection_rate_ms":5,"test_size":0}]}""")

            val result = withRunningClock { run(JobType.THROUGHPUT_UPLOAD) } as TestResultRecord

            assertEquals(ResultCode.COMPLETED.value, result.resultCode)
            // The server got exactly one 50,000-byte upload, matching the transferred count, so a
            // test_size of 0 here produces a 50,000-byte upload.
            assertEquals(50_000, server.uploads.single().size)
            assertEquals(50_000L, result.transferredBytes)
            assertEquals("[127.0.0.1,127.0.0.1]", result.hostInfo)
            assertTrue(result.throughput!! > 0)
            assertEquals(result, stored(JobType.THROUGHPUT_UPLOAD, result))
        }
    }

    @Test
    fun aConnectionChangeDuringARunMarksItsResult() {
        // Ten pings at a 200 ms interval with the machine's own ping give the run time for both
        // connection reports below to arrive while it is still going.
        useConfig(""""icmp":{"destination":"127.0.0.1","destinations":[],"count":10,"interval":200,"ping_binary":"ping%s"}""")
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Sets the shadowed active network, then tells every registered callback that a shadow
        // network now has the given transport, as the platform would on a change.
        fun report(type: Int, subtype: Int, transport: Int) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))
            val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(3), caps) }
        }

        val result = run(JobType.THROUGHPUT_ICMP) {
            // The job registers its network callback only after it starts, and a report sent
            // earlier would reach no callback, so this spins until one exists.
            while (shadowOf(connectivity).networkCallbacks.isEmpty()) Thread.sleep(5)
            // The connection the run starts on, then another one.
            report(ConnectivityManager.TYPE_WIFI, 0, NetworkCapabilities.TRANSPORT_WIFI)
            report(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkCapabilities.TRANSPORT_CELLULAR)
        } as TestResult

        // Both the ping and the trace codes carry the connection change.
        assertEquals(ResultCode.CONNECTION_CHANGED.value, result.resultCode)
        assertEquals(ResultCode.CONNECTION_CHANGED.value, result.traceCode)
        // The ping itself went on to its end.
        assertEquals(10, result.sendPktCnt)
    }

    @Test
    fun icmpJobPingsAndTracesTheLocalHostWithTheMachinesPingAndTheBoundResultServiceGetsItsResult() {
        val app = RuntimeEnvironment.getApplication()
        // Collects what the bound result service passes on: job results as the job id then the
        // result, and progress as "progress" then the type.
        val serviceResults = CopyOnWriteArrayList<String>()
        val useCase = JobResultUseCase(app)
        useCase.createCallback()
        useCase.view = object : JobResultListener {
            override fun onTaskResult(taskId: String, jobId: String, result: String) {}
            override fun onJobResult(taskId: String, jobId: String, result: String) { serviceResults.add("$jobId $result") }
            override fun onUpdate(type: String) {}
            override fun onJobError(taskId: String, jobId: String, error: String) {}
            override fun onStart(type: String) {}
            override fun onTypeResult(type: String, result: String) { serviceResults.add("progress $type") }
        }
        // The app binds the SDK's command service, which hands out the job-result service.
        val intent = Intent(app, TaskSdkService::class.java)
        // Robolectric hands any bind with this intent the binder from a created TaskSdkService, so
        // the binding goes through the service's own onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, TaskSdkService::class.java),
            Robolectric.buildService(TaskSdkService::class.java, intent).create().get().onBind(intent))
        app.bindService(intent, useCase.connection, Context.BIND_AUTO_CREATE)
        // The connection callback runs on the main looper, so idling it completes the bind before
        // bound is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(useCase.bound)
        useConfig(""""icmp":{"destination":"127.0.0.1","destinations":[],"count":3,"interval":200,"traceroute_enabled":true,"ping_binary":"ping%s"}""")

        val result = run(JobType.THROUGHPUT_ICMP) as TestResult

        assertEquals(ResultCode.COMPLETED.value, result.resultCode)
        assertEquals("[127.0.0.1,127.0.0.1]", result.sourceAndDestination)
        assertEquals(3, result.sendPktCnt)
        assertEquals(0, result.lostPktCnt)
        // 56 data bytes make an 84-byte IPv4 packet.
        assertTrue(result.avgRTT!! > 0 && result.minRTT!! <= result.maxRTT!!)
        assertEquals(84, result.ttl)
        assertEquals(ResultCode.COMPLETED.value, result.traceCode)
        // The first entry of the JSON trace path must be the local host, and it is the only hop.
        val hop = JSONArray(result.traceRoutePath).getJSONObject(0)
        assertEquals("127.0.0.1", hop.getString("ip_address"))
        assertEquals(1, result.hopCount)
        assertEquals(result, stored(JobType.THROUGHPUT_ICMP, result))
        // The service first reports progress for the job type, then the final result as JSON after
        // the job id.
        assertEquals("progress THROUGHPUT_ICMP", serviceResults[0])
        // Removing the job id prefix leaves the JSON the service forwarded, whose avgRTT must
        // equal the result's exactly.
        val sent = JSONObject(serviceResults[1].removePrefix("THROUGHPUT_ICMP "))
        assertEquals(result.avgRTT!!, sent.getDouble("avgRTT"), 0.0)
        assertEquals("THROUGHPUT_ICMP", sent.getString("jobType"))
        useCase.unbind()
    }

    @Test
    fun icmpJobTracesEveryHopAfterAPingThatRanOutOfTimeAndKeepsWholeIpv6Addresses() {
        // Stands in for ping and ping6: the run's ping outlasts the test's time limit; a hop probe with time-to-live 1
        // hears from a router that the time was exceeded, a later one gets the destination's reply.
        val bin = java.nio.file.Files.createTempDirectory("ping").toFile()
        // Both names are written because the IPv6 destination is expected to reach the ping6
        // script through the %s in ping_binary, as the expected fe80::1 router shows.
        for (name in listOf("ping", "ping6")) {
            File(bin, name).apply {
                // The script takes its last argument as the destination and picks the router by
                // whether it was run as ping6. It answers a probe with -t 1 as a time-exceeded
                // message from that router and any other -t probe as a reply from the destination;
                // anything else sleeps 5 seconds. ${'$'} puts a literal dollar sign into the shell
                // text.
                writeText("#!/bin/sh\nfor last; do :; done\ncase \"${'$'}0\" in *6) router=fe80::1 ;; *) router=10.9.8.7 ;; esac\n" +
                    "case \"${'$'}*\" in\n*\"-t 1 \"*) echo \"From ${'$'}router icmp_seq=1 Time to live exceeded\" ;;\n" +
                    "*\"-t \"*) echo \"64 bytes from ${'$'}last: icmp_seq=1 ttl=64 time=0.1 ms\" ;;\n*) exec sleep 5 ;;\nesac\n")
                setExecutable(true)
            }
        }
        for ((destination, router) in listOf("127.0.0.1" to "10.9.8.7", "::1" to "fe80::1")) {
            // With test_timeout at 500, the plain ping that sleeps five seconds runs out of time,
            // so the ping result is TIMEOUT while the trace still completes.
            useConfig(""""icmp":{"destination":"$destination","destinations":[],"count":3,"interval":200,"test_timeout":500,
                "traceroute_enabled":true,"ping_binary":"${bin.path}/ping%s"}""")
            results.clear()

            val result = withRunningClock { run(JobType.THROUGHPUT_ICMP) } as TestResult

            assertEquals(ResultCode.TIMEOUT.value, result.resultCode)
            assertEquals(ResultCode.COMPLETED.value, result.traceCode)
            val path = JSONArray(result.traceRoutePath)
            // Hop 1 is the router and hop 2 the destination, with IPv6 addresses written out in
            // full.
            assertEquals(listOf(router, destination), (0 until path.length()).map { path.getJSONObject(it).getString("ip_address") })
            assertEquals(2, result.hopCount)
        }
    }

    @Test
    fun icmpJobReportsTheRoundTripTimesThatPingPrints() {
        val ping = File(java.nio.file.Files.createTempDirectory("ping").toFile(), "ping").apply {
            // The script prints only ping's summary lines, and the job reads min, avg and max from
            // the rtt line, giving 10.0, 20.0 and 30.0.
            writeText("#!/bin/sh\necho \"3 packets transmitted, 3 received, 0% packet loss\"\n" +
                "echo \"rtt min/avg/max/mdev = 10.0/20.0/30.0/1.0 ms\"\n")
            setExecutable(true)
        }
        useConfig(""""icmp":{"destination":"127.0.0.1","destinations":[],"count":3,"interval":200,"ping_binary":"${ping.path}%s"}""")

        val result = run(JobType.THROUGHPUT_ICMP) as TestResult

        assertEquals(listOf(10.0, 20.0, 30.0), listOf(result.minRTT, result.avgRTT, result.maxRTT))
    }

    @Test
    fun connectivityAssistantBroadcastsTheResultsOfTheRecipesTheNewestSnapshotMatches() {
        val app = RuntimeEnvironment.getApplication()
        // The receiver is registered with this permission as the one a broadcaster needs, and the
        // app, which sends the broadcast here, is granted it.
        val permission = app.packageName + ".example.connectivity_assistant.RECEIVE_BROADCAST_PERMISSION"
        shadowOf(app).grantPermissions(permission)
        val broadcasts = CopyOnWriteArrayList<Intent>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts.add(intent) }
        }, IntentFilter("com.example.sdk.connectivity_assistant"), permission, null)
        // Weak Wi-Fi matches; "no wifi" does not; the hidden recipe matches but is not shown.
        useConfig(""""connectivity_assistant":{"recipes":[
            {"type":"wifi","recipe_name":"weak wifi","and_fields":[{"name":"WF_RSSI","op":"<","expected_value":-80}],"or_fields":[
                {"name":"WF_SSID","op":"=","expected_value":"lab"},{"name":"WF_FREQUENCY","op":">","expected_value":5000}],
             "result":{"priority":1,"result_code":7,"android_intent_uri":"intent:#Intent;action=android.settings.WIFI_SETTINGS;end"}},
            {"type":"wifi","recipe_name":"no wifi","and_fields":[{"name":"WF_SSID","op":"=","expected_value":"none"}],"result":{"result_code":8}},
            {"type":"wifi","recipe_name":"hidden","or_fields":[{"name":"WF_RSSI","op":"<","expected_value":0}],"result":{"result_code":-1}}]}""")
        // An older snapshot, in the telemetry form the core job keeps: strong Wi-Fi. The core job then records the device's: weak Wi-Fi.
        val older = JSONObject(TelemetryMapper(0).toMap(DeviceSnapshot(wifi = WifiInfo(ssid = "lab", rssi = -50))) as Map<*, *>)
        // Stored under the task name "assistant" two seconds in the past, so the snapshot the core
        // job records during the run is the newest.
        locator.jobResultRepository().addResult(CoreJobResult(2L, 2L, "assistant", "CORE", "", System.currentTimeMillis() - 2000, listOf(older)))
        // In the shadowed connection, SSID "lab" satisfies an or-field of weak Wi-Fi and RSSI -85
        // its and-field, while "no wifi" fails on the SSID.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID("lab")
            shadowOf(it).setRssi(-85)
        })

        // The core job is listed before the assistant, and both run under the task name used for
        // the older result.
        val result = run(JobType.CONNECTIVITY_ASSISTANT, jobs = listOf(JobType.CORE, JobType.CONNECTIVITY_ASSISTANT), name = "assistant")
            as ConnectivityAssistantJobResult
        // The broadcast is delivered on the main looper, so it is idled before broadcasts is read.
        shadowOf(Looper.getMainLooper()).idle()

        // Priority 1, result code 7 and the settings intent of the weak-Wi-Fi recipe; the hidden
        // recipe's -1 result is not in the list.
        val weakWifi = ConnectivityAssistantResult(1, 7, "intent:#Intent;action=android.settings.WIFI_SETTINGS;end")
        assertEquals(listOf(weakWifi), result.connectivityAssistantResults)
        // The broadcast carries the results as JSON under one extra, and its single entry must
        // deserialise back to the same result.
        val sent = JSONObject(broadcasts.single().getStringExtra("CONNECTIVITY_ASSISTANT_RESULT")!!).getJSONArray("connectivity_assistant_results")
        assertEquals(1, sent.length())
        assertEquals(weakWifi, locator.jsonUtils.deserialise(sent.getJSONObject(0)))
        assertEquals(result, stored(JobType.CONNECTIVITY_ASSISTANT, result))
    }

    @Test
    fun sendResultsPostsTheTasksResultsToItsDataEndpointAndFailsWhenTheEndpointRefuses() {
        // The self-signed TLS context becomes the default for HTTPS connections so the SDK's
        // requests reach the local backend; the previous factory is restored in finally.
        val tls = SpeedTestServer.selfSignedContext()
        val systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        val backend = SdkBackendServer(File("unused"), tls).start()
        try {
            useConfig(""""api":{"public_ip_endpoint":"${backend.url}/public-ip"}""")
            val jobs = listOf(JobType.PUBLIC_IP, JobType.SEND_RESULTS)

            // The task also holds SEND_RESULTS, which posts the task's results to the data
            // endpoint given for the task.
            val result = run(JobType.PUBLIC_IP, jobs = jobs, name = "send", dataEndpoint = "${backend.url}/data") as PublicIpResult

            assertEquals("127.0.0.1", result.publicIp)
            // The backend saw exactly one post, and its first JSON entry parses back to the same
            // public IP result.
            assertEquals(result, IpWifiResultMapper.parsePublicIpResult(JSONArray(backend.received.single()).getJSONObject(0)))
            assertTrue(errors.isEmpty())
            // A refused endpoint fails the job; its task still ends (the run above waits for it).
            results.clear()
            // A freed port refuses the post, so only SEND_RESULTS reports an error, while
            // PUBLIC_IP still gives the result that run returns.
            run(JobType.PUBLIC_IP, jobs = jobs, name = "send", dataEndpoint = "https://127.0.0.1:${ServerSocket(0).use { it.localPort }}/data")
            assertEquals(listOf(JobType.SEND_RESULTS.name), errors)
            // So does one that answers with an error status.
            errors.clear()
            results.clear()
            run(JobType.PUBLIC_IP, jobs = jobs, name = "send", dataEndpoint = "${backend.url}/missing")
            assertEquals(listOf(JobType.SEND_RESULTS.name), errors)
        } finally {
            backend.stop()
            HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory)
        }
    }

    companion object {
        /** Advances the Robolectric clock with real time while [block] runs, so the jobs' deadlines pass. */
        @JvmStatic
        fun <T> withRunningClock(block: () -> T): T {
            // The ticker sleeps 1 ms of real time and then advances the shadow clock by 1 ms,
            // keeping the two roughly in step until block returns.
            val running = AtomicBoolean(true)
            val ticker = Thread {
                while (running.get()) {
                    Thread.sleep(1)
                    ShadowSystemClock.advanceBy(Duration.ofMillis(1))
                }
            }.apply { start() }
            try {
                return block()
            } finally {
                // Stopping and joining the ticker before returning, even when block throws, means
                // the clock no longer moves while the caller checks results.
                running.set(false)
                ticker.join()
            }
        }
    }
}
