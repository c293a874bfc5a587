/*
 * Measures download throughput by timing one HTTP or HTTPS download and reporting the outcome as a
 * download result. execute picks a random download config and maps its size to a DownloadTestSize
 * URL and byte counts. It then downloads inside a MeasurementRecord scope while the shared
 * PingRunner object counts bytes and, when sampling is on, collects samples. The outcome comes
 * back to this same object through the ThroughputCallback overrides, which release resultLatch.
 * execute blocks on that latch before it builds the result and notifies the listener.
 */
package app.icmp

import android.app.Application
import android.content.Context
import android.net.TrafficStats
import android.os.SystemClock
import app.connectivity.ConnectionRepository
import app.dispatch.DateTimeRepository
import app.util2.AppUtils
import app.telemetry.JobIdFactory
import app.listeners.ThroughputCallback
import app.listeners.ThroughputResult
import app.network.detect.CellServiceStateDetector
import app.network.detect.ContinuousNetworkDetector
import measurements.DownloadThroughputResult as DownloadResult
import app.services.ServiceContainer
import events.EventRecorder
import app.testrun.TestRunContext
import app.ping.AppContextHolder
import app.throughput.DownloadTestSize
import app.throughput.MeasurementRecord
import app.throughput.PingRunner
import app.ping.ResultCode
import speedtest.TestSize
import util.StringUtils as NetUtils
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownServiceException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * Extends BaseNetworkTask for the shared task plumbing and acts as its own ThroughputCallback, so
 * every outcome of a run is delivered back to this instance.
 */
internal class ThroughputTest2(
    context: Application, private val testFactory: ServiceContainer,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory, eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: CellServiceStateDetector, connectionRepository: ConnectionRepository
): BaseNetworkTask(
    context, jobIdFactory, eventRecorder, dateTimeRepository,
    continuousNetworkDetector, serviceStateDetector, connectionRepository
), ThroughputCallback {
    private val context: Context = context
    /**
     * Has a count of one and is released by onTestError or onTestComplete; once released, a
     * CountDownLatch stays open, so any later await on this instance returns at once.
     */
    private val resultLatch = CountDownLatch(1)
    private val downloadTestName = JobType.THROUGHPUT_DOWNLOAD.name
    /**
     * Reset to an empty ThroughputResult at the start of each execute and overwritten only by
     * onTestComplete, so a run that ends in onTestError reports that empty default.
     */
    lateinit var throughputDownloadResult: ThroughputResult

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, flag: Boolean) {
        super.execute(taskId, taskName, dataEndpoint, flag)
        val config = getTaskConfig().testConfig.throughputTestConfig
        throughputDownloadResult = ThroughputResult()
        // Setting the callback to this means the onTestError, onTestStarted and onTestComplete
        // calls below run this class's overrides.
        val runContext = TestRunContext(config, testFactory.trafficStatTagger).apply {
            this.callback = this@ThroughputTest2
        }
        val app = this.context
        // When no config is picked, an error result with zero speed and size is sent to
        // onTestError, which still releases the latch that execute waits on.
        val downloadTest = AppUtils.randomElement(runContext.config.downloadConfigs)
        if (downloadTest == null) {
            runContext.callback?.onTestError(
                ThroughputResult(
                    speed = 0.0, adjustedSpeed = 0.0, fileSizeBytes = 0L,
                    code = ResultCode.ERROR.value
                )
            )
        } else {
            // A TestSize not listed here maps to null, which leaves the URL suffix empty and both
            // byte counts at 0, so the request goes to baseUrl alone and the reported file size is
            // 0.
            val testSize = when (downloadTest.testSize) {
                TestSize.MICRO_TEST -> DownloadTestSize.MICRO_TEST
                TestSize.SMALL_TEST -> DownloadTestSize.SMALL_TEST
                TestSize.MEDIUM_TEST -> DownloadTestSize.MEDIUM_TEST
                TestSize.MEDIUM_LARGE_TEST -> DownloadTestSize.MEDIUM_LARGE_TEST
                TestSize.THREE_ONE -> DownloadTestSize.THREE_ONE
                TestSize.LARGE_TEST -> DownloadTestSize.LARGE_TEST
                TestSize.HUGE_TEST -> DownloadTestSize.HUGE_TEST
                TestSize.CONTINUOUS_TEST -> DownloadTestSize.CONTINUOUS_TEST
                TestSize.MASSIVE_TEST2010 -> DownloadTestSize.MASSIVE_TEST2010
                TestSize.MASSIVE_TEST3015 -> DownloadTestSize.MASSIVE_TEST3015
                TestSize.MASSIVE_TEST5025 -> DownloadTestSize.MASSIVE_TEST5025
                TestSize.MASSIVE_TEST205 -> DownloadTestSize.MASSIVE_TEST205
                TestSize.MASSIVE_TEST305 -> DownloadTestSize.MASSIVE_TEST305
                TestSize.MASSIVE_TEST505 -> DownloadTestSize.MASSIVE_TEST505
                TestSize.MASSIVE_TEST3010 -> DownloadTestSize.MASSIVE_TEST3010
                TestSize.MASSIVE_TEST5010 -> DownloadTestSize.MASSIVE_TEST5010
                TestSize.NR_NSA_TEST_10_1 -> DownloadTestSize.NR_NSA_TEST_10_1
                TestSize.NR_NSA_TEST_20_1 -> DownloadTestSize.NR_NSA_TEST_20_1
                TestSize.NR_NSA_TEST_30_1 -> DownloadTestSize.NR_NSA_TEST_30_1
                TestSize.NR_NSA_TEST_50_1 -> DownloadTestSize.NR_NSA_TEST_50_1
                TestSize.CONTINUOUS_TEST_100_50 -> DownloadTestSize.CONTINUOUS_TEST_100_50
                TestSize.CONTINUOUS_TEST_1000_50 -> DownloadTestSize.CONTINUOUS_TEST_1000_50
                TestSize.TWO_TWO -> DownloadTestSize.TWO_TWO
                TestSize.FIVE_TWO -> DownloadTestSize.FIVE_TWO
                TestSize.TEN_TWO -> DownloadTestSize.TEN_TWO
                TestSize.FIVE_FIVE -> DownloadTestSize.FIVE_FIVE
                TestSize.TEN_TEN -> DownloadTestSize.TEN_TEN
                else -> null
            }
            val url = if (testSize != null) testSize.downloadUrl else ""
            val uploadSize = if (testSize != null) testSize.uploadByteCount else 0
            val downloadSize = if (testSize != null) testSize.downloadByteCount else 0
            // Carries the planned download size, but the onTestStarted override ignores it.
            runContext.callback?.onTestStarted(
                ThroughputResult(
                    speed = 0.0, adjustedSpeed = 0.0, fileSizeBytes = downloadSize.toLong(),
                    code = ResultCode.ERROR.value
                )
            )
            val arguments: ThroughputResult
            // Inside this scope, unqualified names such as samplingIntervalMs, hostName, speed and
            // optionalInfoCode refer to this record. The record starts with the ERROR code and the
            // planned sizes, and it is also passed to calculateThroughput as this.
            with(MeasurementRecord(ResultCode.ERROR.value, downloadSize.toLong(), uploadSize.toLong())) {
                // If the lookup throws, uid 0 is used for the per-UID traffic counters.
                val packageUid = try {
                    app.packageManager.getApplicationInfo(app.packageName, 0).uid
                } catch (ex: Exception) {
                    0
                }
                val contextHolder = AppContextHolder
                // Chooses how received bytes are counted, depending on which TrafficStats counters are available
                val buildVersion = if (TrafficStats.getUidRxBytes(packageUid) == -1L) {
                    // For example, the per-UID counter returns -1 but the device total works,
                    // giving 2; both return -1, giving 3. The value is passed on to readByteCount
                    // and calculateThroughput.
                    if (TrafficStats.getTotalRxBytes() == -1L) 3 else 2
                } else {
                    1
                }
                contextHolder.context = app
                samplingIntervalMs = downloadTest.samplingIntervalMs
                val urlStr = downloadTest.baseUrl + url
                val testDurationInMs = downloadTest.durationMs
                // These values remain if the run fails before the host lookup, for example on a
                // malformed URL, and end up joined into serverInfo.
                hostName = "-32768"
                ipAddress = "-32768"

                // resultCode is moved forward before each stage, so an IOException records the
                // stage it failed in. A MalformedURLException from URL(urlStr) is an IOException
                // and therefore yields INCORRECT_URL.
                var resultCode = ResultCode.INCORRECT_URL
                var inputStream: InputStream? = null
                var bufferedInputStream: BufferedInputStream? = null
                // PingRunner is shared state whose bytesRead, resultSpeed, samples and
                // startTimeNanos this method reads and writes, so it is reset here and again in
                // finally.
                PingRunner.reset()
                PingRunner.monitorInterval = samplingIntervalMs
                // Sampling happens only for a positive interval; this flag gates creating the
                // sample list and starting and stopping the monitor.
                val doSession = PingRunner.monitorInterval > 0
                val thread = Thread.currentThread()
                try {
                    // Tagging happens inside try, so the untag in finally runs on every exit path,
                    // including exceptions.
                    runContext.tagger.tag(thread)

                    if (doSession) {
                        PingRunner.samples = ArrayList()
                        PingRunner.startMonitor(PingRunner.monitor)
                    }

                    val requestUrl = URL(urlStr)
                    resultCode = ResultCode.CONNECTION_CONFIG_ERROR
                    val urlConnection = requestUrl.openConnection()
                    if (urlConnection is HttpsURLConnection) { //create and assign factory only for https requests
                        val sslContext = SSLContext.getInstance("TLS")
                        val secureRandom = SecureRandom()
                        // Null key and trust managers make the context use the platform defaults.
                        sslContext.init(null, null, secureRandom)
                        urlConnection.sslSocketFactory = sslContext.socketFactory
                    }
                    // If either 10 s limit is hit, a SocketTimeoutException is thrown, which is
                    // reported as TIMEOUT_CONNECTING_TO_REMOTE whatever stage was running.
                    urlConnection.connectTimeout = 10000
                    urlConnection.readTimeout = 10000
                    val buffer = ByteArray(PingRunner.bufferSize)

                    hostName = requestUrl.host
                    // DNS, connect and request times are all measured from this one baseline, so
                    // they add up. For example, a lookup of 40 ms and a connect finishing 80 ms
                    // later give 40 and 120.
                    val currentTimeInMs = SystemClock.elapsedRealtime()
                    resultCode = ResultCode.DNS_ERROR
                    // This lookup exists to time DNS and record the IP address; the connection
                    // does its own resolution.
                    val addresses = InetAddress.getByName(hostName)

                    dnsLatencyInMs =
                        (SystemClock.elapsedRealtime() - currentTimeInMs).toInt()
                    ipAddress = addresses.hostAddress

                    resultCode = ResultCode.REMOTE_CONNECTION_FAILURE
                    urlConnection.connect()
                    serverConnectTimeInMs =
                        (SystemClock.elapsedRealtime() - currentTimeInMs).toInt()

                    resultCode = ResultCode.READ_EXCEPTION
                    inputStream = urlConnection.inputStream
                    bufferedInputStream = BufferedInputStream(inputStream, 8 * 1024 /* 8 KB */)

                    val requestTimeInMs = SystemClock.elapsedRealtime()
                    remoteRequestTimeInMs = (requestTimeInMs - currentTimeInMs).toInt()
                    // The deadline counts from when the stream opened. For example, a stream
                    // opened at 5000 ms with a duration of 10000 ms stops at 15000 ms.
                    val timeout = testDurationInMs + requestTimeInMs
                    PingRunner.resultSpeed = 0.0
                    // The baseline counter read comes before any body bytes are read. A return of
                    // -32768 is treated as a failure: the info code is set and the body is never
                    // read.
                    val startByteCount =
                        PingRunner.readByteCount(true, buildVersion, packageUid)
                    if (startByteCount == -32768L) {
                        optionalInfoCode = ResultCode.ERROR_RETRIEVING_BYTECOUNT.value
                    } else {
                        PingRunner.startTimeNanos = SystemClock.elapsedRealtimeNanos()
                        var stopped = false
                        // The loop also ends if PingRunner.resultSpeed becomes nonzero. The
                        // deadline and the connection-change flag are checked only after a read
                        // returns, so a stall lasts at most until the 10 s read timeout. When both
                        // conditions hold, a connection change is reported rather than a timeout.
                        while (PingRunner.resultSpeed == 0.0) {
                            val numBytesRead = bufferedInputStream.read(buffer)
                            if (numBytesRead == -1) {
                                break
                            }
                            PingRunner.bytesRead += numBytesRead
                            if (SystemClock.elapsedRealtime() < timeout && !PingRunner.cachedContext.get()) {
                                continue
                            }
                            optionalInfoCode = if (PingRunner.cachedContext.get()) {
                                ResultCode.CONNECTION_CHANGED.value
                            } else {
                                ResultCode.TIMEOUT.value
                            }
                            stopped = true
                            break
                        }

                        // A download stopped by timeout or a connection change leaves the results uncalculated
                        if (!stopped) {
                            val endTimestampInNanoSec = SystemClock.elapsedRealtimeNanos()
                            // Runs only after end of stream or a nonzero resultSpeed, using the
                            // elapsed nanoseconds and the baseline byte count.
                            PingRunner.calculateThroughput(
                                PingRunner.startTimeNanos,
                                endTimestampInNanoSec, startByteCount, buildVersion,
                                packageUid, PingRunner.bytesRead, downloadSize, this
                            )
                            // The monitor is stopped before calculateSamplingData reads
                            // PingRunner.samples.
                            if (doSession) {
                                PingRunner.setActive(false)
                                PingRunner.stopMonitor(PingRunner.monitor)
                            }
                            calculateSamplingData(PingRunner.samples)
                            // getHeaderField returns null for a missing header, so popId and
                            // pipType can be null, while idType is set only when the header is
                            // present.
                            popId = urlConnection.getHeaderField("X-Amz-Cf-Pop")
                            pipType = urlConnection.getHeaderField("X-Cache")
                            val headerField = urlConnection.getHeaderField("X-Amz-Cf-Id")
                            if (headerField != null) {
                                idType = NetUtils.joinValues(arrayOf(headerField))
                            }
                        }
                    }
                } catch (e: NoSuchAlgorithmException) {
                    resultCode = ResultCode.TLS_NOT_AVAILABLE
                    optionalInfoCode = resultCode.value
                } catch (e: KeyManagementException) {
                    resultCode = ResultCode.SSL_INIT_FAILURE
                    optionalInfoCode = resultCode.value
                } catch (e: SocketTimeoutException) {
                    resultCode = ResultCode.TIMEOUT_CONNECTING_TO_REMOTE
                    optionalInfoCode = resultCode.value
                } catch (e: UnknownServiceException) {
                    resultCode = ResultCode.INPUT_NOT_SUPPORTED
                    optionalInfoCode = resultCode.value
                } catch (e: IOException) {
                    // Records the stage code held in resultCode; for example, a failure inside
                    // connect() gives REMOTE_CONNECTION_FAILURE.
                    optionalInfoCode = resultCode.value
                } //when talking to remote host error occurred
                catch (e: OutOfMemoryError) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                    // be recorded.
                    optionalInfoCode = ResultCode.OUT_OF_MEMORY_ERROR.value
                } catch (e: Exception) {
                    // Other failures leave the info code unchanged
                } finally {
                    // Attempt to take the traffic stats tagging regardless of how the test ended.
                    if (doSession) {
                        // Stops the monitor on failure paths too, since the earlier stop runs only
                        // after a completed download.
                        PingRunner.stopMonitor(PingRunner.monitor)
                    }
                    PingRunner.reset()
                    NetUtils.closeQuietly(inputStream)
                    NetUtils.closeQuietly(bufferedInputStream)
                    runContext.tagger.untag(thread)
                }

                // Built from the record's fields, with serverInfo being the host name and IP
                // address joined together.
                arguments = ThroughputResult(
                    speed, adjustedSpeed,
                    NetUtils.joinValues(arrayOf(hostName, ipAddress)),
                    fileSizeBytes, optionalInfoCode, dnsLatencyInMs, serverConnectTimeInMs,
                    remoteRequestTimeInMs, idType, popId, pipType,
                    samplingTimes, samplingCumulativeBytes
                )
            }
            // onTestComplete stores this result and releases the latch that is awaited just below.
            runContext.callback?.onTestComplete(arguments)
        }
        // Blocks until one of the callbacks has counted the latch down; both branches above call
        // one of them synchronously.
        resultLatch.await()
        // Progress and completion each call createResult separately, so the two results carry
        // different timestamps, with onTaskFinished called between them.
        listener?.onTaskProgress(downloadTestName, createResult(throughputDownloadResult, events()))
        super.onTaskFinished(taskName, taskId)
        val result = createResult(throughputDownloadResult, events())
        this@ThroughputTest2.listener?.onTaskCompleted(downloadTestName, result)
    }

    override fun onTaskStart(taskName: String, taskId: Long) {
        super.onTaskStart(taskName, taskId)
    }

    /**
     * Joins the sampling arrays into separated strings, leaving them null when absent. The result
     * code is replaced with CONNECTION_CHANGED whenever the base class's connectionChanged flag is
     * set.
     */
    private fun createResult(result: ThroughputResult, events: String): DownloadResult {
        val times = result.samplingTimes?.let { NetUtils.joinToSV(it) }
        val cumulative = result.samplingCumulativeBytes?.let { NetUtils.joinToSV(it) }
        return DownloadResult(
            getId(), jobId, getTaskName(), System.currentTimeMillis(), dataEndpoint, downloadTestName,
            result.speed, result.adjustedSpeed, result.serverInfo, result.idType, result.fileSizeBytes,
            if (connectionChanged) ResultCode.CONNECTION_CHANGED.value else result.code,
            result.dnsLatencyInMs, result.serverConnectTimeInMs, result.remoteRequestTimeInMs,
            result.popId, result.pipType, times, cumulative, events
        )
    }

    /**
     * The error result is discarded; releasing the latch is what lets execute continue with the
     * empty default result.
     */
    override fun onTestError(result: ThroughputResult?) {
        resultLatch.countDown()
    }

    override fun onTestComplete(result: ThroughputResult) {
        throughputDownloadResult = result
        resultLatch.countDown()
    }

    override fun onTestStarted(result: ThroughputResult) {
        // Nothing to do when the test starts
    }

    /**
     * Returns the same name that labels the progress and completion reports.
     */
    override fun getTestType(): String {
        return downloadTestName
    }
}
