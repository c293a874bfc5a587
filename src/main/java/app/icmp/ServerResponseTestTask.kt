/*
 * Runs a UDP server-response test: it picks the test server closest to the device's last known
 * location, or the configured default, then sends packets through RandomHolder's sender and
 * receiver. It waits until every reply arrives or a deadline passes, and turns the timings into a
 * TestResult with a status code. runTest hands that result to the listener, which is this task, so
 * onTestComplete stores it and releases a one-shot latch. Only after that does runTest report
 * progress and completion as ThroughputResponse objects built by createResult.
 */
package app.icmp

import android.app.Application
import android.content.Context
import android.location.Location
import android.os.SystemClock
import app.config3.ServerResponseTestServer
import app.dispatch.DateTimeRepository
import app.network.detect.CellServiceStateDetector
import app.network.detect.ContinuousNetworkDetector
import app.services.ServiceContainer
import app.telemetry.JobIdFactory
import util.LocationUtils
import util.StringUtils
import app.ping.AppContextHolder
import udptest.RandomHolder
import app.ping.ResultCode
import udptest.ServerResponseHelper
import app.connectivity.ConnectionRepository
import db.LocationRepository
import events.EventRecorder
import servertest.ServerResponseTestRunner
import servertest.TestResult
import servertest.ThroughputListener
import results.ThroughputResponse
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future

/**
 * Implements ThroughputListener so the runner's start and completion callbacks come back into this
 * object.
 */
class ServerResponseTestTask(
    context: Application,
    private val testFactory: ServiceContainer,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: CellServiceStateDetector,
    private val locationRepository: LocationRepository,
    connectionRepository: ConnectionRepository,
) : BaseNetworkTask(context, jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector,
    serviceStateDetector, connectionRepository), ThroughputListener {

    private val appContext: Context = context
    /**
     * Reassigned at the start of each run and replaced by onTestComplete; reading it before
     * runTest has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var throughputServerResponseTestResult: TestResult
    private val resultName = JobType.THROUGHPUT_SERVER_RESPONSE.name
    /**
     * Counted down once and never reset, so on a second runTest on the same instance await returns
     * at once.
     */
    private val resultLatch = CountDownLatch(1)

    /**
     * Blocks the calling thread through the DNS lookup, the packet exchange (up to timeoutMs past
     * the deadline start), and the latch wait.
     */
    override fun runTest(startTimeMs: Long, taskName: String, dataEndpoint: String, retry: Boolean) {
        super.runTest(startTimeMs, taskName, dataEndpoint, retry)
        val conf = taskConfig().testConfig.serverResponseTestConfig
        throughputServerResponseTestResult = TestResult()
        val test = ServerResponseTestRunner(conf, locationRepository, testFactory.trafficStatTagger)
        test.listener = this
        AppContextHolder.context = appContext
        val initRes = TestResult()
        // onTestStarted here only builds a log string, so this call has no effect on the run.
        test.listener?.onTestStarted(initRes)
        // Get ideal server by searching for the closest server to device
        val lastLocation = test.locationRepository.lastLocation()
        val config = test.config
        val servers = config.testServers
        var bestServer: ServerResponseTestServer? = null
        if (servers != null) {
            try {
                // With no servers or no last location, bestServer stays null and the default
                // server is used.
                if (servers.isNotEmpty() && lastLocation != null) {
                    val deviceLocation = Location("LastDevLoc")
                    deviceLocation.latitude = lastLocation.latitude
                    deviceLocation.longitude = lastLocation.longitude
                    // -32768.0 marks an unknown coordinate
                    if (deviceLocation.latitude != -32768.0 && deviceLocation.longitude != -32768.0
                        && LocationUtils.isValidLocation(deviceLocation)) {
                        // Starting at MAX_VALUE lets the first valid server always win; the strict
                        // less-than keeps the earlier server on a tie.
                        var minDistance = Double.MAX_VALUE
                        for (server in servers) {
                            if (server.latitude == -32768.0 || server.longitude == -32768.0) {
                                continue
                            }
                            val serverLocation = Location("Server Loc")
                            serverLocation.latitude = server.latitude
                            serverLocation.longitude = server.longitude
                            if (LocationUtils.isValidLocation(serverLocation)) {
                                // distanceTo gives metres as a Float; for example, servers 12000 m
                                // and 800 m away select the 800 m one.
                                val distance = serverLocation.distanceTo(deviceLocation).toDouble()
                                if (distance < minDistance) {
                                    minDistance = distance
                                    bestServer = server
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Keep the closest server found so far
            }
        }
        // For example, if every server has -32768.0 coordinates, the loop skips them all and
        // testServerDefault is used.
        val serverUrl = if (bestServer != null) bestServer.server else config.testServerDefault
        // Send UDP Packets & get the response status as soon as we get all the packets
        val packetReceiver = RandomHolder()
        val tagger = test.trafficStatTagger
        // The block holds packetReceiver's monitor because wait() below needs it, or it would
        // throw IllegalMonitorStateException.
        val response = synchronized(packetReceiver) {
            val testResponse = ServerResponseHelper(config.packetCount, config.packetSizeBytes,
                config.packetDelayMs, serverUrl, ResultCode.ERROR.value)
            // Initialize Data Structures
            packetReceiver.isFinished = false
            val senderCallback = packetReceiver.SenderCallback()
            // Slot 0 doubles as a status flag read by the wait loop: 0 means nothing received yet
            // and a negative value means failure.
            packetReceiver.receivedTimes = LongArray(1)
            val mThread = Thread.currentThread()
            var packetSender: RandomHolder.PacketSender? = null
            var future: Future<*>? = null
            try {
                tagger.tagThread(mThread)
                // Open Socket
                packetReceiver.mySocket = DatagramSocket()
                // The timeout keeps a blocking receive on this socket from hanging forever when
                // the server never answers.
                packetReceiver.mySocket?.soTimeout = 2000    // 2 seconds
                // Resolve Entered Hostname into IP
                val startTime = SystemClock.elapsedRealtime()
                val destIP = InetAddress.getByName(serverUrl)
                // elapsedRealtime is monotonic, so wall-clock changes during the lookup cannot
                // skew dnsLookupTime.
                val timeTaken = SystemClock.elapsedRealtime() - startTime
                testResponse.dnsLookupTime = timeTaken.toInt()
                testResponse.serverIp = destIP.hostAddress
                // Thread for receiving
                packetReceiver.startReceiver(config.packetCount, config.packetSizeBytes, config.timeoutMs)
                // The deadline is taken after the receiver starts, so DNS time does not count
                // against timeoutMs.
                val maxTime = SystemClock.elapsedRealtime() + config.timeoutMs
                // Send Packets to Server
                packetSender = RandomHolder.PacketSender(packetReceiver.mySocket, destIP, config.port,
                    config.packetCount, config.packetSizeBytes, config.packetDelayMs, senderCallback)
                future = packetSender.start()
                // Busy wait until all data is received or until we time out
                var stoppedEarly = false
                while (!packetReceiver.isFinished) {
                    val hasReceived = packetReceiver.receivedTimes[0] != 0L
                    val hasFailed = packetReceiver.receivedTimes[0] < 0L
                    // Keeps waiting only while the deadline is ahead and no failure has been
                    // flagged.
                    if (SystemClock.elapsedRealtime() < maxTime && !hasFailed) {
                        // Wake up every 20 ms or if stopped
                        (packetReceiver as Object).wait(20)
                        continue
                    }
                    // Traced: slot 0 equal to -1 gives ERROR, any other negative gives
                    // SEND_PACKET_ERROR, still 0 after the deadline gives ERROR, and a positive
                    // time after the deadline gives TIMEOUT.
                    testResponse.status = when {
                        hasFailed -> if (packetReceiver.receivedTimes[0] == -1L) ResultCode.ERROR.value
                        else ResultCode.SEND_PACKET_ERROR.value
                        !hasReceived -> ResultCode.ERROR.value
                        else -> ResultCode.TIMEOUT.value
                    }
                    stoppedEarly = true
                    break
                }
                // Reached only when the receiver set isFinished before the deadline or a failure.
                if (!stoppedEarly) {
                    val results = packetReceiver.resultBundle
                    // The status the receiver left in the bundle is used when no send times were
                    // recorded.
                    val fallbackStatus = results.getInt("srtest_5", ResultCode.ERROR.value)
                    val sentTimes = results.getLongArray("srtest_2")
                    // A first send time of 0 means nothing was recorded, so no statistics are
                    // computed.
                    if (sentTimes != null && sentTimes[0] != 0L) {
                        val packetNumbers = results.getIntArray("srtest_3")
                        testResponse.recordPackets(packetReceiver.receivedTimes, sentTimes, packetNumbers)
                        RandomHolder.calculateStatistics(config, sentTimes, packetReceiver.receivedTimes,
                            packetNumbers, testResponse)
                        // calculateStatistics fills the response, and its isSuccessful flag
                        // chooses COMPLETED or ERROR.
                        testResponse.status = if (testResponse.isSuccessful) ResultCode.COMPLETED.value
                        else ResultCode.ERROR.value
                    } else {
                        testResponse.status = fallbackStatus
                    }
                }
            } catch (e: UnknownHostException) {
                // Thrown by InetAddress.getByName when serverUrl cannot be resolved.
                testResponse.status = ResultCode.DNS_ERROR.value
            } catch (e: SocketException) {
                // Raised when the DatagramSocket cannot be opened or its timeout cannot be set.
                testResponse.status = ResultCode.SOCKET_OPEN_FAILURE.value
            } catch (e: Exception) {
                // Any other failure keeps the status set so far
            } finally {
                // Runs on every path, including failures before the socket or sender exist, so
                // each step checks for null first.
                packetReceiver.cleanup()
                if (packetReceiver.mySocket != null && !packetReceiver.mySocket!!.isClosed) {
                    packetReceiver.mySocket!!.close()
                }
                // cancel(false) does not interrupt a sender that is already running; stop() is
                // called after it.
                future?.cancel(false)
                packetSender?.stop()
                // Untagging pairs with tagThread above so traffic after the test is not attributed
                // to it.
                tagger.untagThread(mThread)
                // Internal Test Ends
            }
            testResponse
        }
        // testServer joins the requested host and its resolved IP; serverIp stays unset if the
        // lookup failed.
        val finalResult = TestResult(response.jitter, response.latencyStdDev, response.medianLatency,
            response.meanLatency, response.maxLatency, response.minLatency, response.packetsSent,
            response.packetsLost, response.packetLossPercent, response.packetsOutOfOrder,
            response.outOfOrderPercent, StringUtils.join(arrayOf(response.serverUrl, response.serverIp)),
            response.packetCount, response.packetSize, response.packetDelay, response.status,
            response.dnsLookupTime, response.sentTimestamps, response.receivedTimestamps, response.packetSequence)

        // The listener is this task, so this call stores finalResult and counts down the latch
        // before await below.
        test.listener?.onTestComplete(finalResult)
        // Wait for result callback
        resultLatch.await()
        // Progress and completion each call createResult separately, so the two responses carry
        // different timestamps.
        taskListener?.onProgress(resultName, createResult(throughputServerResponseTestResult, events()))
        onFinish(taskName, startTimeMs)
        "onFinish() called: result = $throughputServerResponseTestResult"
        val finalResponse = createResult(throughputServerResponseTestResult, events())
        taskListener?.onComplete(resultName, finalResponse)
    }

    override fun start(taskName: String, startTimeMs: Long) {
        super.start(taskName, startTimeMs)
    }

    fun createResult(
        result: TestResult,events: String): ThroughputResponse {
        StringBuilder("createResult called with: result = [").append(result).append(']')
        // Each TestResult value goes into the slot listed beside it, for example jitter into
        // durationMs and status into timeMs; a connection change during the run replaces the
        // status with CONNECTION_CHANGED.
        return ThroughputResponse(
            id = id(),
            taskId = taskId,
            taskName = taskName(),
            timestamp = System.currentTimeMillis(),
            endpoint = dataEndpoint,
            result = resultName,
            durationMs = result.jitter,
            bytesDown = result.latencyStdDev,
            bytesUp = result.medianLatency,
            timeStarted = result.meanLatency,
            timeEnd = result.maxLatency,
            downBlocks = result.minLatency,
            upBlocks = result.packetsSent,
            downBlockSize = result.packetsLost,
            upBlockSize = result.packetLossPercent,
            numConnections = result.packetsOutOfOrder,
            numThreads = result.outOfOrderPercent,
            server = result.testServer,
            port = result.packetCount,
            statusCode = result.packetSize,
            statusMsg = result.packetDelay,
            timeMs = if (connectionChanged) ResultCode.CONNECTION_CHANGED.value else result.status,
            clientIP = result.dnsLookupTime,
            pingJitter = result.sentTimestamps,
            pingLoss = result.receivedTimestamps,
            pingTime = result.packetSequence,
            event = events
        )
    }

    override fun onTestStarted(result: TestResult) {
        "onTestStarted() called with: result = $result"
    }

    override fun onTestComplete(result: TestResult) {
        "onTestComplete() called with: result = $result"
        // The result is stored before countDown; the latch makes this write visible to the thread
        // returning from await.
        this.throughputServerResponseTestResult = result
        resultLatch.countDown()
    }


    /**
     * Returns the JobType name that tags both the progress and completion responses.
     */
    override fun getResultName(): String {
        return resultName
    }
}
