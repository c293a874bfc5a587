/*
 * Runs one HTTP upload throughput test and reports its outcome as a TestResultRecord to the task
 * listener. start3 picks an upload config, maps its size to byte counts, opens and times the
 * connection, writes buffers until the byte budget, the deadline or a connection change ends the
 * loop, and then derives a result code and throughput. The run relies on shared static state in
 * PingRunner, which it resets before and after each upload, so two uploads must not overlap.
 * Results come back through this class's own TestResultListener callbacks, which release a latch
 * that start3 waits on before it reports and calls onFinish2.
 */
package app.icmp

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.TrafficStats
import android.os.Handler
import android.os.RemoteException
import android.os.SystemClock
import app.connectivity.ConnectionRepository
import app.config3.ThroughputTestConfig
import app.config3.UploadConfig
import app.dispatch.DateTimeRepository
import app.telemetry.JobIdFactory
import app.network.detect.CellServiceStateDetector
import app.network.detect.ContinuousNetworkDetector
import transfer.TrafficStatTagger
import app.records.TestResultRecord
import app.results.TestResult
import app.results.TestResultListener
import app.services.ServiceContainer
import util.StringUtils as StreamUtils
import events.EventRecorder
import app.util2.AppUtils
import com.google.android.gms.internal.measurement.c_2
import org.json.JSONException
import app.ping.AppContextHolder
import speedtest.ui.MeasurementData
import speedtest.ui.PingRunner
import speedtest.ui.ProgressTicker
import app.ping.ResultCode
import speedtest.TestSize
import app.throughput.DownloadTestSize as TestSizeProfile
import speedtest.ui.UploadConfigBuilder
import speedtest.ui.UploadSampler
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownServiceException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Acts both as the network task and as the listener that receives its own test results, so start3
 * and the callbacks share the throughputUploadTestResult field and resultLatch.
 */
class UploadThroughputTask(
    context: Application,
    testFactory: ServiceContainer,
    dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: CellServiceStateDetector,
    connectionRepository: ConnectionRepository

) : BaseNetworkTask(
    context,
    jobIdFactory,
    eventRecorder,
    dateTimeRepository,
    continuousNetworkDetector,
    serviceStateDetector,
    connectionRepository
),
    TestResultListener {
    private val testFactory: ServiceContainer = testFactory
    private val dateTimeRepository: DateTimeRepository = dateTimeRepository
    private val context: Context = context
    /**
     * Assigned a fresh empty TestResult at the start of start3 and replaced only by
     * onTestComplete5, so after an error it is still that empty result.
     */
    lateinit var throughputUploadTestResult: TestResult
    /**
     * Used as the test type in both listener calls and in every record built by createResult.
     */
    private val testTypeName = JobType.THROUGHPUT_UPLOAD.name

    // Latch to wait for async test result
    private val resultLatch = CountDownLatch(1)

    /**
     * Runs after the base class finish logic, then builds a record from the stored upload result
     * and the recorded events and hands it to the listener under testTypeName; a null listener
     * skips the report.
     */
    override fun onFinish2(
        taskName:
        String,
        taskId: Long,
    ) {
        super.onFinish2(taskName, taskId)

        val testResult = createResult(
            throughputUploadTestResult,
            events()
        )

        listener?.onResult(testTypeName, testResult)

    }


    /**
     * Performs the whole upload on the calling thread, blocking until a result callback has
     * released resultLatch, then reports twice: onTaskCompleted here and onResult through
     * onFinish2.
     */
    @Throws(RemoteException::class, IOException::class, InterruptedException::class, JSONException::class)
    override fun start3(
        taskId: Long,
        taskName: String,
        dataEndpoint:
        String,
        canBeClubbed:
        Boolean,
    ) {

        super.start3(taskId, taskName, dataEndpoint, canBeClubbed)

        val throughputUploadConfig2 = getTaskConfig().testConfig.throughputTestConfig
        throughputUploadTestResult = TestResult()

        // Because d is assigned this object, the listener calls made through testRunner.d below
        // land in this class's callbacks.
        val testRunner = c_2(throughputUploadConfig2, testFactory.trafficStatTagger)
        testRunner.d = this


        // When no upload config is returned, the error callback is called with zero bytes and the
        // upload is skipped entirely.
        val uploadTest: UploadConfig? = AppUtils.randomElement(
            (testRunner.b as ThroughputTestConfig).uploadConfigs
        ) as UploadConfig?

        if (uploadTest == null) {
            (testRunner.d as TestResultListener?)?.onTestError3(
                TestResult(
                    transferredBytes = 0L,
                    resultCode = ResultCode.ERROR.value
                )
            )
        } else {
            // small test, medium test etc
            val testSizeProfile: TestSizeProfile? = when (uploadTest.testSize) {
                TestSize.MICRO_TEST -> TestSizeProfile.MICRO_TEST
                TestSize.SMALL_TEST -> TestSizeProfile.SMALL_TEST
                TestSize.MEDIUM_TEST -> TestSizeProfile.MEDIUM_TEST
                TestSize.MEDIUM_LARGE_TEST -> TestSizeProfile.MEDIUM_LARGE_TEST
                TestSize.THREE_ONE -> TestSizeProfile.THREE_ONE
                TestSize.LARGE_TEST -> TestSizeProfile.LARGE_TEST
                TestSize.HUGE_TEST -> TestSizeProfile.HUGE_TEST
                TestSize.CONTINUOUS_TEST -> TestSizeProfile.CONTINUOUS_TEST
                TestSize.MASSIVE_TEST2010 -> TestSizeProfile.MASSIVE_TEST2010
                TestSize.MASSIVE_TEST3015 -> TestSizeProfile.MASSIVE_TEST3015
                TestSize.MASSIVE_TEST5025 -> TestSizeProfile.MASSIVE_TEST5025
                TestSize.MASSIVE_TEST205 -> TestSizeProfile.MASSIVE_TEST205
                TestSize.MASSIVE_TEST305 -> TestSizeProfile.MASSIVE_TEST305
                TestSize.MASSIVE_TEST505 -> TestSizeProfile.MASSIVE_TEST505
                TestSize.MASSIVE_TEST3010 -> TestSizeProfile.MASSIVE_TEST3010
                TestSize.MASSIVE_TEST5010 -> TestSizeProfile.MASSIVE_TEST5010
                TestSize.NR_NSA_TEST_10_1 -> TestSizeProfile.NR_NSA_TEST_10_1
                TestSize.NR_NSA_TEST_20_1 -> TestSizeProfile.NR_NSA_TEST_20_1
                TestSize.NR_NSA_TEST_30_1 -> TestSizeProfile.NR_NSA_TEST_30_1
                TestSize.NR_NSA_TEST_50_1 -> TestSizeProfile.NR_NSA_TEST_50_1
                TestSize.CONTINUOUS_TEST_100_50 -> TestSizeProfile.CONTINUOUS_TEST_100_50
                TestSize.CONTINUOUS_TEST_1000_50 -> TestSizeProfile.CONTINUOUS_TEST_1000_50
                TestSize.TWO_TWO -> TestSizeProfile.TWO_TWO
                TestSize.FIVE_TWO -> TestSizeProfile.FIVE_TWO
                TestSize.TEN_TWO -> TestSizeProfile.TEN_TWO
                TestSize.FIVE_FIVE -> TestSizeProfile.FIVE_FIVE
                TestSize.TEN_TEN -> TestSizeProfile.TEN_TEN
                else -> null
            }
            // A size with no matching profile falls to zero byte counts, so the write loop below
            // sends nothing because rateRemains starts at zero.
            val downloadByteCount: Int
            val uploadByteCount: Int
            if (testSizeProfile != null) {
                testSizeProfile.downloadUrl
                uploadByteCount = testSizeProfile.uploadByteCount
                downloadByteCount = testSizeProfile.downloadByteCount
            } else {
                downloadByteCount = 0
                uploadByteCount = 0
            }
            // The started callback is empty in this class, so the ERROR code in this early result
            // is never recorded.
            val uploadBytes = uploadByteCount.toLong()

            (testRunner.d as TestResultListener?)?.onTestStarted5(
                TestResult(
                    transferredBytes = uploadBytes,
                    resultCode = ResultCode.ERROR.value
                )
            )

            // Stored globally before the upload, so other code reading AppContextHolder during the
            // test sees this application context.
            AppContextHolder.context = context
            val urlString = uploadTest.url

            var uid: Int
            try {
                val appInfo: ApplicationInfo? = context.packageManager.getApplicationInfo(
                    context.packageName, 0
                )
                // If the package lookup fails or returns no info, uid 0 is used for the per-app
                // traffic counters.
                uid = appInfo?.uid ?: 0
            } catch (e: Exception) {
                uid = 0
            }

            // -1 means the counter is not supported: 1 = per app, 2 = device total, 3 = none
            val trafficStatsMode = if (TrafficStats.getUidRxBytes(uid) == -1L) {
                if (TrafficStats.getTotalRxBytes() == -1L) 3 else 2
            } else {
                1
            }

            val measurementData = MeasurementData(
                ResultCode.ERROR.value,
                downloadByteCount,
                uploadBytes
            )
            measurementData.samplingInterval = uploadTest.samplingPeriod

            // Used to tag this thread before the upload and untag it in finally, so traffic is
            // attributed for the whole run.
            val trafficStatTagger = testRunner.c as TrafficStatTagger
            // These values are left in the report when the run stops before the URL host is read.
            measurementData.host = "-32768"
            measurementData.hostAddress = "-32768"
            // Each step below first sets lastErrorEnum, so an IOException is reported as the step
            // in progress; for example, a malformed URL fails while this value is still
            // INCORRECT_URL, and a failed lookup in getByName reports DNS_ERROR.
            var lastErrorEnum: ResultCode = ResultCode.INCORRECT_URL
            // Clears static PingRunner state left by an earlier run, since the write loop and the
            // watcher read these shared fields.
            PingRunner.last_success_time = 0L
            PingRunner.db_last_success_time = 0L
            PingRunner.finalThroughput.set(false)
            PingRunner.reset()

            PingRunner.samplingInterval = measurementData.samplingInterval
            // A sampling period of zero or less disables sampling, so no sample list is created
            // and the sampler is neither started nor stopped.
            PingRunner.samplingEnabled = PingRunner.samplingInterval > 0L
            // Only the three continuous sizes use the progress ticker and a final rate instead of
            // a server response.
            val isContinuous =
                uploadTest.testSize == TestSize.CONTINUOUS_TEST
                        || uploadTest.testSize == TestSize.CONTINUOUS_TEST_100_50
                        || uploadTest.testSize == TestSize.CONTINUOUS_TEST_1000_50
            val thread = Thread.currentThread()
            var connection: HttpURLConnection? = null
            var out: DataOutputStream? = null
            var statsTask: ProgressTicker? = null
            var responseCode = 0
            try {
                run upload@{
                    // The labelled run block lets each early failure return to the finally block
                    // with its result code already set.
                    trafficStatTagger.tagThread(thread)
                    if (PingRunner.samplingEnabled) {
                        PingRunner.throughputSamples = ArrayList()
                        PingRunner.startSampling(PingRunner.samplerTask)
                    }

                    //open connection
                    val url = URL(urlString)
                    lastErrorEnum = ResultCode.CONNECTION_CONFIG_ERROR

                    val conn = url.openConnection()
                    val requestProperty = uploadTest.requestProperty

                    lastErrorEnum = ResultCode.PROTOCOL_NOT_SUPPORTED

                    // prepare connection
                    val openedConnection = PingRunner.prepareConnection(conn, uploadByteCount, requestProperty)
                    // Kept in the outer variable so finally can disconnect or drain it even when a
                    // later step throws.
                    connection = openedConnection
                    // create msg buffer
                    val mTxBuffers = PingRunner.createBuffers(uploadByteCount)

                    measurementData.host = url.host // remote host

                    //store host address
                    val addressCheckTime = SystemClock.elapsedRealtime()
                    lastErrorEnum = ResultCode.DNS_ERROR
                    measurementData.hostAddress = InetAddress.getByName(measurementData.host).hostAddress
                    // Elapsed time from before the lookup until it returns, in milliseconds.
                    measurementData.dnsLookupTime = (SystemClock.elapsedRealtime() - addressCheckTime).toInt()

                    //opening connection to remote host
                    lastErrorEnum = ResultCode.REMOTE_CONNECTION_FAILURE
                    openedConnection.connect()

                    // Measured from the same start as the DNS time, so it includes it; a 40 ms
                    // lookup followed by an 80 ms connect gives connectTime 120.
                    measurementData.connectTime = (SystemClock.elapsedRealtime() - addressCheckTime).toInt()

                    //preparing request to be sent
                    lastErrorEnum = ResultCode.PREPARING_OUTPUT_ERROR
                    val outputStream = DataOutputStream(openedConnection.outputStream)
                    out = outputStream

                    // The deadline is absolute; with a testDuration of 10000 started at elapsed
                    // time 5000, writing stops once the clock reaches 15000.
                    val stopTime = SystemClock.elapsedRealtime() + uploadTest.testDuration
                    // The write loop runs only while this stays 0.0, so a rate set elsewhere
                    // during the upload ends the writes early.
                    PingRunner.finalResult = 0.0

                    val cumulativeStart: Long
                    if (isContinuous) {
                        val builder = UploadConfigBuilder()
                        builder.sampler = UploadSampler()
                        val ticker = ProgressTicker(
                            false,
                            uid,
                            trafficStatsMode,
                            builder.progressListener
                        )
                        statsTask = ticker
                        val handler: Handler? = ticker.handler
                        if (handler != null) {
                            ticker.running = true
                            // The ticker's start count and start time are its baseline, and the
                            // first tick is posted 50 ms later; if the ticker has no handler, it
                            // is not started.
                            ticker.startByteCount = PingRunner.readByteCount(false, trafficStatsMode, uid)
                            ticker.startTime = SystemClock.elapsedRealtime()
                            handler.postDelayed(ticker.tickRunnable, 50L)
                        }
                        // Continuous runs measure progress through the ticker, so no byte baseline
                        // is taken here.
                        cumulativeStart = 0L
                    } else {
                        // Baseline of the traffic counter chosen by trafficStatsMode; a return of
                        // -32768 ends the run with ERROR_RETRIEVING_BYTECOUNT before any data is
                        // written.
                        cumulativeStart = PingRunner.readByteCount(false, trafficStatsMode, uid)

                        // check for read byte count error
                        if (cumulativeStart == -32768L) {
                            measurementData.resultCode = ResultCode.ERROR_RETRIEVING_BYTECOUNT.value
                            return@upload
                        }
                    }
                    lastErrorEnum = ResultCode.WRITE_EXCEPTION

                    // Nanosecond timestamp of the first write, later compared with
                    // db_last_success_time to see whether any success was recorded after writing
                    // began.
                    PingRunner.db_first_byte_done = SystemClock.elapsedRealtimeNanos()
                    var index = 0
                    var rateRemains = uploadByteCount
                    // Each round writes chunkSize bytes from the next prepared buffer; for
                    // example, 1,000,000 bytes with a 250,000 byte chunk takes four rounds unless
                    // the deadline or a connection change stops it first.
                    while ((PingRunner.finalResult == 0.0) && (rateRemains > 0)) {
                        val buffer = mTxBuffers[index]
                        val sentThisRound = PingRunner.chunkSize

                        outputStream.write(buffer, 0, sentThisRound)
                        index++
                        rateRemains -= sentThisRound
                        // Cumulative write count shared through PingRunner, which is cleared by
                        // the reset calls before and after the run.
                        PingRunner.mWriteByteCountCumlative += sentThisRound
                        val nowTime = SystemClock.elapsedRealtime()

                        // Checked after every write, so a network change ends the upload within
                        // one chunk and finally disconnects instead of closing the stream.
                        if (PingRunner.connectionChanged.get()) {
                            measurementData.resultCode = ResultCode.CONNECTION_CHANGED.value
                            return@upload
                        }

                        if (nowTime >= stopTime) {
                            measurementData.resultCode = ResultCode.TIMEOUT.value
                            return@upload
                        }
                    }

                    // ---- WATCHER THREAD (SEPARATED) ----
                    val executor =
                        Executors.newSingleThreadExecutor()

                    // The watcher gets the deadline, byte budget, counter mode, uid and baseline
                    // so it can compute the result from traffic counters independently of the
                    // writes.
                    val future =
                        executor.submit(
                            PingRunner.SampleTask(
                                stopTime,
                                uploadByteCount,
                                trafficStatsMode,
                                uid,
                                cumulativeStart
                            )
                        )
                    // Shutdown lets the submitted task finish while refusing new tasks, so the
                    // executor thread ends on its own.
                    executor.shutdown()

                    // Continuous runs are judged only by the shared final rate: a positive value
                    // means COMPLETED with that throughput, and anything else means
                    // CONTINUOUS_RATE_NOT_FOUND.
                    if (isContinuous) {

                        val finalResult = PingRunner.finalResult
                        if (finalResult > 0.0) {
                            measurementData.throughput =
                                finalResult
                            measurementData.resultCode =
                                ResultCode.COMPLETED.value
                        } else {
                            measurementData.resultCode =
                                ResultCode.CONTINUOUS_RATE_NOT_FOUND.value
                        }

                    } else {

                        // waiting for server response
                        lastErrorEnum =
                            ResultCode.UPLOAD_RESPONSE_ERROR

                        // Reading the response code completes the request and waits for the
                        // server, so a failure here is reported as UPLOAD_RESPONSE_ERROR.
                        responseCode =
                            openedConnection.responseCode

                        PingRunner.finalThroughput.set(true)

                        // With no success recorded since the first write, the result code comes
                        // from the watcher, waiting at most 100 ms; a timeout there falls into the
                        // generic catch, where no branch matches it, so the code set earlier
                        // stays.
                        if (PingRunner.db_last_success_time < PingRunner.db_first_byte_done) {
                            measurementData.resultCode =
                                (future.get(100L, TimeUnit.MILLISECONDS) as ResultCode).value
                        } else {
                            // On success the response headers supply the CDN location, server date
                            // and request ids before PingRunner.record fills in the measurement.
                            measurementData.cdnPop =
                                conn.getHeaderField("X-Amz-Cf-Pop")

                            measurementData.addThroughputSamples(PingRunner.throughputSamples)

                            measurementData.serverDate =
                                conn.date

                            measurementData.requestIds =
                                StreamUtils.joinValues(
                                    arrayOf(
                                        conn.getHeaderField("x-amz-request-id"),
                                        conn.getHeaderField("x-amz-id-2"),
                                        conn.getHeaderField("x-amz-cf-id")
                                    )
                                )

                            PingRunner.record(
                                measurementData,
                                responseCode,
                                PingRunner.db_first_byte_done,
                                cumulativeStart,
                                uploadByteCount,
                                openedConnection
                            )
                        }
                    }
                }
            } catch (e: OutOfMemoryError) {
                // Caught separately because OutOfMemoryError is an Error and not an Exception.
                measurementData.resultCode = ResultCode.OUT_OF_MEMORY_ERROR.value
            } catch (e: Exception) {
                // SocketTimeoutException is an IOException, so it must come before the IOException
                // branch to get its own code; exceptions matching no branch leave the result code
                // unchanged.
                when (e) {
                    is NoSuchAlgorithmException ->
                        measurementData.resultCode = ResultCode.TLS_NOT_AVAILABLE.value
                    is KeyManagementException ->
                        measurementData.resultCode = ResultCode.SSL_INIT_FAILURE.value
                    is UnknownServiceException ->
                        measurementData.resultCode = ResultCode.OUTPUT_NOT_SUPPORTED.value
                    is SocketTimeoutException ->
                        measurementData.resultCode = ResultCode.TIMEOUT_CONNECTING_TO_REMOTE.value
                    is IOException ->
                        measurementData.resultCode = lastErrorEnum.value
                }
            } finally {
                // stop other resources
                val ticker = statsTask
                // The ticker exists only for continuous runs, so only those have one to stop.
                if (isContinuous && ticker != null) {
                    ticker.stop()
                }

                if (PingRunner.samplingEnabled) {
                    PingRunner.stopSampling(PingRunner.samplerTask)
                }

                // Clears the shared static state again so the next run starts from zero even after
                // a failure.
                PingRunner.reset()

                val openConnection = connection
                // On TIMEOUT or CONNECTION_CHANGED the connection is disconnected outright;
                // otherwise the output stream is closed and, when a non-200 response was read, the
                // error stream is closed too.
                if (measurementData.resultCode != ResultCode.TIMEOUT.value &&
                    measurementData.resultCode != ResultCode.CONNECTION_CHANGED.value
                ) {
                    StreamUtils.closeQuietly(out)
                    if (openConnection != null && responseCode != 200 && responseCode != 0) {
                        StreamUtils.closeQuietly(openConnection.errorStream)
                    }
                } else if (openConnection != null) {
                    openConnection.disconnect()
                }

                // Always runs, so the thread never stays tagged after the test.
                trafficStatTagger.untagThread(thread)
            }

            // Host name and address are joined into one host info value; fields not set on the
            // failure path keep whatever MeasurementData holds.
            val uploadResult = TestResult(
                measurementData.throughput,
                measurementData.rate,
                StreamUtils.joinValues(arrayOf(measurementData.host, measurementData.hostAddress)),
                measurementData.serverDate,
                measurementData.transferredBytes,
                measurementData.resultCode,
                measurementData.dnsLookupTime,
                measurementData.connectTime,
                measurementData.requestIds,
                measurementData.cdnPop,
                measurementData.samplingTimes,
                measurementData.samplingCumulativeBytes
            )

            (testRunner.d as TestResultListener?)?.onTestComplete5(
                uploadResult
            )
        }

        // Both branches above call a callback that counts the latch down on this same thread, so
        // in the normal flow this returns at once.
        resultLatch.await()

        listener?.let {
            it.onTaskCompleted(getTestType(), createResult(throughputUploadTestResult, events()))
        }

        // Called last, so the listener gets onTaskCompleted first and then onResult.
        onFinish2(taskName, taskId)
    }

    override fun onStop(taskName: String, taskId: Long) {
        super.onStop(taskName, taskId)
    }


    /**
     * Flattens the sampling lists into strings and builds the record; a task-level connection
     * change overrides the result code, so a COMPLETED result is still stored as
     * CONNECTION_CHANGED.
     */
    fun createResult(
        result: TestResult,
        events: String,
    ): TestResultRecord {
        // Null sampling lists stay null in the record instead of becoming empty strings.
        val samplingTimes = result.samplingTimes?.let { StreamUtils.joinLongs(it) }
        val samplingCumulativeBytes = result.samplingCumulativeBytes?.let { StreamUtils.joinLongs(it) }

        return TestResultRecord(
            elapsedTime(),
            taskId,
            deviceInfo(),
            System.currentTimeMillis(),
            dataEndpoint,
            testTypeName,
            result.throughput,
            result.rate,
            result.hostInfo,
            result.serverDate,
            result.transferredBytes,
            if (connectionChanged) ResultCode.CONNECTION_CHANGED.value else result.resultCode,
            result.dnsLookupTime,
            result.connectTime, result.requestIds,
            result.cdnPop, samplingTimes, samplingCumulativeBytes, events
        )
    }

    /* interface methods */
    override fun onTestStarted5(result: TestResult) {
    }

    /**
     * The error result is not stored, so the later report uses the empty TestResult created in
     * start3.
     */
    override fun onTestError3(result: TestResult?) {
        resultLatch.countDown()
    }

    /**
     * Stores the result before releasing the latch, so start3 reads it only after it has been set.
     */
    override fun onTestComplete5(result: TestResult) {
        throughputUploadTestResult = result
        resultLatch.countDown()
    }

    /**
     * Returns the same name used for the records, so both listener calls report the same type.
     */
    override fun getTestType(): String {
        return testTypeName
    }


}
