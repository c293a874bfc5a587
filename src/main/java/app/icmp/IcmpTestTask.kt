/*
 * Runs one ICMP measurement: it picks a destination from config, resolves it (except on Android
 * P), runs a ping shell command under a timeout, and parses RTT statistics, packet counts and a
 * header number from the output. When enabled, it also walks a hop-by-hop traceroute whose outcome
 * comes back through a Bundle. runTest packs everything into an IcmpTestResult and hands it to
 * onTestComplete2, which stores it and opens a one-count latch. runTest then waits on that latch
 * and reports through createResult to resultListener. Ping and traceroute coordinate with
 * PingRunner through its shared isFinished and isTimedOut flags, its process and its
 * timeoutRunnable, so each stage resets those flags before it starts.
 */
package app.icmp

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import app.config3.IcmpTestConfig
import app.dispatch.DateTimeRepository
import app.connectivity.ConnectionRepository
import app.network.detect.CellServiceStateDetector
import app.network.detect.ContinuousNetworkDetector
import app.ping.AppContextHolder
import app.ping.HandlerHolder
import app.ping.NetworkUtils
import app.ping.PingCommand
import app.ping.PingCommandBuilder
import app.ping.PingRunner
import app.ping.RandomHolder
import app.ping.ResultCode
import app.ping.TracerouteHop
import app.result.TestResult
import app.services.ServiceContainer
import events.EventRecorder
import app.telemetry.JobIdFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Inet6Address
import java.net.InetAddress
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern

/**
 * Acts as its own IcmpTestListener, so the result built in runTest returns through onTestComplete2
 * before it is reported.
 */
class IcmpTestTask(
    context: Application,
    testFactory: ServiceContainer,
    dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: CellServiceStateDetector,
    connectionRepository: ConnectionRepository,
) : BaseNetworkTask(
    context,
    jobIdFactory,
    eventRecorder,
    dateTimeRepository,
    continuousNetworkDetector,
    serviceStateDetector,
    connectionRepository,
), IcmpTestListener {

    /**
     * Counts down once. After the first onTestComplete2, any later await on this instance returns
     * at once.
     */
    private val resultLatch: CountDownLatch = CountDownLatch(1)

    /**
     * Holds an empty IcmpTestResult from the start of runTest until onTestComplete2 replaces it;
     * createResult reads it only after the latch opens.
     */
    private lateinit var icmpTestResult: IcmpTestResult

    private val context: Context

    private val testFactory: ServiceContainer
    private val dateTimeRepository: DateTimeRepository
    /**
     * Fixed to the THROUGHPUT_ICMP name; returned by getTestType and passed as the type in every
     * TestResult and listener call.
     */
    private val testType: String

    init {
        this.context = context
        this.testFactory = testFactory
        this.dateTimeRepository = dateTimeRepository
        this.testType = JobType.THROUGHPUT_ICMP.name
    }

    override fun runTest(
        taskId: Long,
        taskName: String,
        dataEndpoint: String,
        isMultiSimEnabled: Boolean
    ) {
        super.runTest(taskId, taskName, dataEndpoint, isMultiSimEnabled)
        val task = getTaskConfig().testConfig
        val icmpTestConfig: IcmpTestConfig = task.icmpTestConfig

        // Gives the field a value before the final result exists, so nothing reads an
        // uninitialised lateinit.
        icmpTestResult = IcmpTestResult()
        testFactory.javaClass
        onTestStarted2(IcmpTestResult())

        // NetworkUtils.isOnWifi, both here and in runTraceroute, is called with
        // AppContextHolder.context, so it must be set before either stage.
        AppContextHolder.context = context

        val packetSizeList = icmpTestConfig.packetSize
        val interval = icmpTestConfig.interval
        val timeout = icmpTestConfig.timeout
        val count = icmpTestConfig.count
        // Every path below overwrites this, with DNS_ERROR on a failed lookup or with COMPLETED,
        // TIMEOUT or ERROR after the ping.
        var intResultCode: Int = ResultCode.NOT_PERFORMED.value

        var destination: String? = icmpTestConfig.destination

        // A non-empty destinations list overrides the single destination. With three entries the
        // index is 0, 1 or 2, and each entry is equally likely.
        if (icmpTestConfig.destinations.size > 0) {
            val randomIndex =
                RandomHolder.random.nextInt(icmpTestConfig.destinations.size)  // bound它会返回一个【【【可以取到0，取不到bound】】】
            destination = icmpTestConfig.destinations[randomIndex]
        }

        var sinAddress: String? = null

        var min: Double? = null
        var avg: Double? = null
        var max: Double? = null

        var intTtl: Int? = null

        var intSendPktCnt: Int? = null
        var intLostPktCnt: Int? = null
        var packetLossRate: Double? = null

        // Set when the resolved address is IPv6. It picks the "6" binary suffix, the IPv6 pattern
        // in parseTtl, and is passed on as the socket family for traceroute.
        var intSocketAF = false

        // On API 28 no lookup happens, so sinAddress stays null until it is read from the ping
        // output. Elsewhere a failed lookup records DNS_ERROR and skips the ping, which leaves
        // RTT, count and TTL fields null.
        val dnsFailed =
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
                try {
                    val host: InetAddress = InetAddress.getByName(destination)
                    sinAddress =
                        host.hostAddress

                    if (host is Inet6Address) {
                        intSocketAF = true
                    }
                    false
                } catch (exception: Exception) {
                    intResultCode = ResultCode.DNS_ERROR.value
                    true
                }
            } else {
                false
            }

        if (!dnsFailed) {

            // On P, ping gets the name and resolves it itself. Otherwise it gets the literal
            // address already resolved above.
            val s: String? =
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    destination
                } else {
                    sinAddress
                }
            // Clears flags left by an earlier run so a stale timeout does not make this ping look
            // finished or timed out.
            PingRunner.isFinished = false
            PingRunner.isTimedOut = false

            val pingCommandBuilder = PingCommandBuilder()
            // pingBinary is a format pattern whose placeholder receives "6" for IPv6 and nothing
            // otherwise. A pattern like "ping%s" becomes "ping6" or "ping".
            pingCommandBuilder.command.binary =
                String.format(Locale.ENGLISH, icmpTestConfig.pingBinary, if (intSocketAF) "6" else "")
            // The leading space keeps the target apart from the option text before it in the
            // concatenated command.
            pingCommandBuilder.command.target = String.format(Locale.ENGLISH, " %s", s)
            pingCommandBuilder.applyConfig(icmpTestConfig)

            val pingCommand: PingCommand = pingCommandBuilder.command

            // Parts are joined in a fixed order with the target last. A null extraOptions adds
            // nothing.
            val command = pingCommand.binary + pingCommand.packetSizeOption + pingCommand.timeoutOption +
                    pingCommand.intervalOption + (pingCommand.extraOptions ?: "") + pingCommand.deadlineOption +
                    pingCommand.target

            // Null when the run hit the timeout or threw an exception; otherwise the full standard
            // output.
            val dd: String? = runPing(command, icmpTestConfig)

            val stats: Array<Double?>? = parseStats(dd)
            val packetCounts: IntArray = parseCounts(dd)

            // Only a complete summary line counts as COMPLETED. Without it, the shared timeout
            // flag decides between TIMEOUT and ERROR.
            if (stats != null && stats.size == 3) {
                intResultCode = ResultCode.COMPLETED.value
                max = stats[2]
                min = stats[0]
                avg = stats[1]
                if (icmpTestConfig.tracerouteEnabled) {
                    ResultCode.ERROR.value
                    icmpTestConfig.hopTimeout / 1000
                    NetworkUtils.isOnWifi(AppContextHolder.context)
                    if (icmpTestConfig.ipMaskLevel > 0) {
                        if (intSocketAF) {
                            "/128" == icmpTestConfig.ipv6Prefix
                        } else {
                            "255.255.255.255" == icmpTestConfig.ipv4Mask
                        }
                    }
                }
            } else if (PingRunner.isTimedOut) {
                intResultCode = ResultCode.TIMEOUT.value
            } else {
                intResultCode = ResultCode.ERROR.value
            }

            // On P the address comes from the first parenthesised text in the output. For example,
            // "PING host (a.b.c.d) 56(84)..." yields "a.b.c.d". The value is -32768 when there is
            // no output, no match or an exception.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                sinAddress = if (dd != null) {
                    try {
                        val patternIp = Pattern.compile("[^(]*\\(([^)]*)\\)")
                        val matcherIp = patternIp.matcher(dd)
                        if (matcherIp.find()) matcherIp.group(1) else "-32768"
                    } catch (exception: Exception) {
                        "-32768"
                    }
                } else {
                    "-32768"
                }
            }
            // Runs even when no statistics were found; null output gives -32768.
            intTtl = parseTtl(dd, intSocketAF)
            intSendPktCnt = packetCounts[0]
            intLostPktCnt = packetCounts[1]
            // The third count is an integer loss percentage, stored as a Double.
            packetLossRate = packetCounts[2].toDouble()
        }

        var ns: Int? = null
        var jsonTraceroutePath: String? = null
        var ms: Int? = null
        // Runs whenever enabled, even after a DNS or ping failure. runTraceroute writes its
        // outputs into the Bundle under the ttqos_ keys.
        if (icmpTestConfig.tracerouteEnabled) {
            val ttqosBundle = Bundle()
            runTraceroute(
                ttqosBundle,
                destination,
                sinAddress,
                icmpTestConfig
            )
            // ttqos_8 exists only when the trace ended normally. It is parsed back into a
            // JSONArray and serialised again.
            jsonTraceroutePath = ttqosBundle.getString("ttqos_8", null)?.let {
                JSONArray(it).toString()
            }
            // runTraceroute writes ttqos_9 on both of its exits, so the shown paths never use this
            // default.
            ms = ttqosBundle.getInt("ttqos_9", ResultCode.COMPLETED.value)
            // Left null unless the trace ended normally, because only then is ttqos_7 written.
            ns =
                if (ttqosBundle.containsKey("ttqos_7")) ttqosBundle.getInt("ttqos_7") else null
        }

        // Builds "[destination,address]". A side that is null or contains '[', ',' or ']' becomes
        // -32768 so the bracketed pair keeps two fields. For example, destination "host" with no
        // address gives "[host,-32768]".
        val sourceAndDestination: String =
            "[" + (if (destination == null || destination.matches(Regex(".*[\\[,\\]].*"))) "-32768" else destination) +
                    "," + (if (sinAddress != null && !sinAddress.matches(Regex(".*[\\[,\\]].*"))) sinAddress else "-32768") +
                    "]"

        // This local shadows the field. The field gets the value only through onTestComplete2.
        val icmpTestResult = IcmpTestResult(
            packetSize = packetSizeList,
            interval = interval,
            timeout = timeout,
            count = count,
            resultCode = intResultCode,
            sourceAndDestination = sourceAndDestination,
            maxRTT = max,
            minRTT = min,
            avgRTT = avg,
            sendPktCnt = intSendPktCnt,
            lostPktCnt = intLostPktCnt,
            packetLossRate = packetLossRate,
            ttl = intTtl,
            traceCode = ms,
            traceRoutePath = jsonTraceroutePath,
            hopCount = ns,
            queueLength = icmpTestConfig.queueLength,
            hopPacketCount = icmpTestConfig.hopPacketCount,
            maxHops = icmpTestConfig.maxHops,
            hopTimeout = icmpTestConfig.hopTimeout,
            ipMaskLevel = icmpTestConfig.ipMaskLevel,
        )

        // Runs on this thread before the await, so it stores the result and releases the latch,
        // and the await below returns at once.
        onTestComplete2(icmpTestResult)

        resultLatch.await()
        // createResult runs twice, so the onResult and onComplete payloads have their own
        // timestamps, and the second reads getEvents() again after onFinish.
        resultListener?.onResult(testType, createResult(this.icmpTestResult, getEvents()))

        super.onFinish(taskName, taskId)
        val finalResult = createResult(this.icmpTestResult, getEvents())
        resultListener?.onComplete(testType, finalResult)
    }

    /**
     * Schedules PingRunner.timeoutRunnable on HandlerHolder's looper after testTimeout ms, then
     * starts the process and reads its stdout in 4096-character chunks until end of stream. It
     * returns the text at the end, or null if isFinished was already set or anything throws. The
     * finally block always cancels the timeout, destroys the process and closes the reader.
     */
    private fun runPing(command: String, icmpTestConfig: IcmpTestConfig): String? {

        var bufferedReader: BufferedReader? = null
        var handler: Handler? = null
        try {
            HandlerHolder.start()
            // HandlerHolder.start() must come first so a looper exists. A null handler makes the
            // !! throw, and the catch turns that into a null result.
            handler = Handler(HandlerHolder.handler?.looper!!)
            handler.postDelayed(PingRunner.timeoutRunnable, icmpTestConfig.testTimeout.toLong())
            // exec(String) splits the command on whitespace with no shell, so the spaces inside
            // the joined options are what separate the arguments.
            val process = Runtime.getRuntime().exec(command)
            PingRunner.process = process
            bufferedReader =
                BufferedReader(InputStreamReader(process.inputStream, "UTF-8"))

            val charArray = CharArray(4096)
            val strBuffer = StringBuffer()

            // Output is discarded once the timeout has marked the run as finished
            while (true) {
                val read = bufferedReader.read(charArray)
                // A read of -1 means end of stream. If the flag was already set by then, the
                // output is dropped; otherwise the flag is set here and the collected text is
                // returned.
                if (read <= 0) {
                    if (PingRunner.isFinished) {
                        return null
                    }
                    PingRunner.isFinished = true
                    return strBuffer.toString()
                }
                strBuffer.append(String(charArray, 0, read))
                if (PingRunner.isFinished) {
                    return null
                }
            }
        } catch (exception: Exception) {
            return null
        } finally {

            // Each cleanup step has its own try, so a failure in one still lets the later ones
            // run.
            try {
                handler?.removeCallbacks(PingRunner.timeoutRunnable)
            } catch (exception2: Exception) {
            }

            try {
                PingRunner.process?.destroy()
            } catch (exception2: Exception) {
            }

            try {
                bufferedReader?.close()
            } catch (exception2: Exception) {
            }

        }
    }

    /**
     * Returns null for null input, for no summary match or for a regex failure. Otherwise the
     * array always has three entries, because the pattern has three groups. A field that does not
     * parse becomes -32768.
     */
    private fun parseStats(str: String?): Array<Double?>? {
        if (str == null) {
            return null
        }
        try {
            val pattern = Pattern.compile("min/avg/max/mdev\\s=\\s([^/]*)/([^/]*)/([^/]*)/")
            val matcher = pattern.matcher(str)
            if (matcher.find()) {
                val arrayOfNulls = arrayOfNulls<Double>(3)
                var i = 0
                while (true) {
                    if (i >= matcher.groupCount()) {
                        break
                    }
                    try {
                        // A parsed zero becomes -32768. For example,
                        // "min/avg/max/mdev = 10.0/20.0/30.0/" gives 10.0, 20.0 and 30.0.
                        var d = java.lang.Double.valueOf(matcher.group(i + 1))
                        if (d == 0.0) {
                            d = -32768.0
                        }
                        arrayOfNulls[i] = d
                    } catch (unused2: Exception) {
                        arrayOfNulls[i] = -32768.0
                    }
                    i++
                }
                return arrayOfNulls
            }
            return null
        } catch (unused: Exception) {
            return null
        }
    }

    // Returns packets transmitted, packets lost and packet loss percentage
    private fun parseCounts(str: String?): IntArray {
        // For "5 packets transmitted, 4 received, 20% packet loss" the result is [5, 1, 20]. A
        // missing "received" counts as 0 received, so lost equals transmitted.
        var packetsReceived: Int
        var packetsSend = -32768
        var packetsLost = -32768
        var packetLoss = -32768
        if (str != null) {
            try {
                val pattern = Pattern.compile("(\\d+)\\spackets\\stransmitted")
                val matcher = pattern.matcher(str)
                packetsSend = if (matcher.find()) matcher.group(1).toInt() else -32768

                val pattern2 = Pattern.compile("(\\d+)\\sreceived")
                val matcher2 = pattern2.matcher(str)
                packetsReceived = if (matcher2.find()) matcher2.group(1).toInt() else 0

                val pattern3 = Pattern.compile("([0-9]+)%\\spacket\\sloss")
                val matcher3 = pattern3.matcher(str)
                packetLoss = if (matcher3.find()) matcher3.group(1).toInt() else -32768

                // Computed only when the transmitted count is positive. A count of zero or a
                // missing one leaves -32768.
                packetsLost =
                    if (packetsSend > 0 && packetsReceived >= 0) packetsSend - packetsReceived else -32768
            } catch (exception: Exception) {
            }
        }
        return intArrayOf(packetsSend, packetsLost, packetLoss)
    }


    /**
     * Returns -32768 for null input, no match or a number that fails to parse. For IPv4, "56(84)
     * bytes of" yields 84. For IPv6, " 56 data bytes" captures 56 and returns 56 + 48 = 104.
     */
    private fun parseTtl(str: String?, isIpv6: Boolean): Int {
        var ttlLength = -32768
        if (str == null) {
            return ttlLength
        }

        try {
            val pa =
                if (isIpv6)
                    ".(\\d+)\\sdata\\sbytes"
                else "\\d+\\((\\d+)\\)\\sbytes\\sof"
            val matcher = Pattern.compile(pa).matcher(str)
            ttlLength = if (matcher.find()) {
                if (isIpv6) {
                    matcher.group(1).toInt() + 48
                } else matcher.group(1).toInt()
            } else -32768
        } catch (exception: Exception) {
        }
        return ttlLength
    }

    /**
     * Results go only into the Bundle: ttqos_9 always, and ttqos_8 (the JSON path) and ttqos_7
     * (the last hop number) only when the trace ended normally.
     */
    private fun runTraceroute(
        ttqosBundle: Bundle,
        destination: String?,
        resolvedAddress: String?,
        icmpTestConfig: IcmpTestConfig,
    ) {
        // Re-resolves the address passed in to learn its family. A failure records DNS_ERROR and
        // returns before any hop is probed.
        val socketAF: Boolean =
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
                try {
                    InetAddress.getByName(resolvedAddress) is Inet6Address
                } catch (exception: Exception) {
                    ttqosBundle.putInt("ttqos_9", ResultCode.DNS_ERROR.value)
                    return
                }
            } else {
                false
            }

        var traceroutePath: ArrayList<TracerouteHop> =
            ArrayList()
        var traceEnded = false
        var hopCount = 1
        try {
            val startHop: Int
            val skipSilentHops: Boolean

            // Wi-Fi and other networks each have their own start hop and their own flag, which is
            // passed to traceHop.
            if (NetworkUtils.isOnWifi(AppContextHolder.context)) {
                skipSilentHops = icmpTestConfig.wifiTracerouteFlag
                startHop = icmpTestConfig.wifiStartHop
            } else {
                skipSilentHops = icmpTestConfig.tracerouteFlag
                startHop = icmpTestConfig.startHop
            }
            // Only isTimedOut is reset here. The loop checks it after each hop, and the result
            // code below reads it again.
            PingRunner.isTimedOut = false
            val handler = Handler(HandlerHolder.handler?.looper!!)
            handler.postDelayed(PingRunner.timeoutRunnable, icmpTestConfig.tracerouteTimeout.toLong())
            hopCount = startHop


            // The -32768 marker means no hop has been recorded yet, so the first responding hop is
            // always added.
            var previousAddress: String? = "-32768"
            while (true) {
                try {
                    // Once hopCount passes maxHops, control falls through to the cancel and break
                    // with traceEnded still false, which gives TRACEROUTE_TTL_EXCEEDED.
                    if (hopCount <= icmpTestConfig.maxHops) {
                        val tracerouteHop: TracerouteHop? =
                            PingRunner.traceHop(destination, socketAF, icmpTestConfig, hopCount, skipSilentHops)
                        // A null hop is neither recorded nor treated as an end, so the loop moves
                        // to the next hop number.
                        if (tracerouteHop != null) {
                            val address = tracerouteHop.ipAddress
                            if (previousAddress == "-32768" || previousAddress != address) {
                                traceroutePath.add(tracerouteHop)
                                // The !! throws when resolvedAddress is null, and the catch below
                                // then ends the loop with traceEnded false.
                                if (tracerouteHop.reachedDestination || resolvedAddress!! == address) {
                                    traceEnded = true
                                } else {
                                    previousAddress = address
                                }
                            } else {
                                // The same address twice in a row ends the trace at the previous hop
                                hopCount--
                                traceEnded = true
                            }
                        }
                        // The loop advances until a stop condition, a timeout, or passing maxHops.
                        // The exception handler also ends it with traceEnded still false.
                        if (!traceEnded && !PingRunner.isTimedOut) {
                            hopCount++
                            continue
                        }
                    }
                    // Cancelling on both exits keeps the timeout from firing later and setting
                    // isTimedOut during another stage.
                    handler.removeCallbacks(PingRunner.timeoutRunnable)
                    break
                } catch (exception: Exception) {
                    handler.removeCallbacks(PingRunner.timeoutRunnable)
                    break
                }
            }
        } catch (exception2: Exception) {
        }

        // A timeout takes priority, then running past maxHops, then any other unfinished trace,
        // which counts as ERROR. For example, with startHop 1 and maxHops 3, a destination reached
        // at hop 2 records two hops and stores 2 as ttqos_7.
        val traceCode: Int
        if (PingRunner.isTimedOut) {
            traceCode = ResultCode.TIMEOUT.value
        } else if (!traceEnded && hopCount > icmpTestConfig.maxHops) {
            traceCode = ResultCode.TRACEROUTE_TTL_EXCEEDED.value
        } else if (!traceEnded) {
            traceCode = ResultCode.ERROR.value
        } else {

            traceCode = ResultCode.COMPLETED.value


            val tracerouteHopCount: ArrayList<TracerouteHop> = traceroutePath
            val jsonArray = JSONArray()

            // Each hop becomes an object with hop_number, ip_address (the formatted address) and
            // packet_count. A JSONException stops the loop and keeps the hops already added.
            try {
                val iterator: Iterator<TracerouteHop> = tracerouteHopCount.iterator()

                while (iterator.hasNext()) {
                    val tracerouteHop = iterator.next()
                    val jsonObject = JSONObject()

                    jsonObject.put("hop_number", tracerouteHop.hopNumber)
                    jsonObject.put("ip_address", tracerouteHop.formattedIpAddress())
                    jsonObject.put("packet_count", tracerouteHop.packetCount)
                    jsonArray.put(jsonObject)
                }
            } catch (jSONException: JSONException) {
            }

            ttqosBundle.putString("ttqos_8", jsonArray.toString())
            ttqosBundle.putInt("ttqos_7", hopCount)

        }

        ttqosBundle.putInt("ttqos_9", traceCode)
    }

    override fun runTestStatus(taskName: String, taskId: Long) {
        super.runTestStatus(taskName, taskId)
    }

    /**
     * Fills TestResult by position with fields from icmpTestResult. When connectionChanged is set,
     * CONNECTION_CHANGED replaces both the result code and the traceroute code. The timestamp is
     * taken on each call.
     */
    fun createResult(
        icmpTestResult: IcmpTestResult,
        events: String
    ): TestResult {
        return TestResult(
            getJobId(),
            id,
            getTaskName(),
            System.currentTimeMillis(),
            dataEndpoint,
            testType,
            icmpTestResult.packetSize,
            icmpTestResult.interval,
            icmpTestResult.timeout,
            icmpTestResult.count,
            if (connectionChanged) ResultCode.CONNECTION_CHANGED.value else icmpTestResult.resultCode,
            icmpTestResult.sourceAndDestination,
            icmpTestResult.maxRTT,
            icmpTestResult.minRTT,
            icmpTestResult.avgRTT,
            icmpTestResult.sendPktCnt,
            icmpTestResult.lostPktCnt,
            icmpTestResult.packetLossRate,
            icmpTestResult.ttl,
            if (connectionChanged) ResultCode.CONNECTION_CHANGED.value else icmpTestResult.traceCode,
            icmpTestResult.traceRoutePath,
            icmpTestResult.hopCount,
            events,
            icmpTestResult.queueLength,
            icmpTestResult.hopPacketCount,
            icmpTestResult.maxHops,
            icmpTestResult.hopTimeout,
            icmpTestResult.ipMaskLevel,
        )
    }

    /**
     * The field is assigned before countDown, so the code after await reads the new result.
     */
    override fun onTestComplete2(result: IcmpTestResult) {
        icmpTestResult = result
        resultLatch.countDown()
    }

    /**
     * Empty; runTest calls it with a blank result only as a start signal.
     */
    override fun onTestStarted2(result: IcmpTestResult) {
    }

    override fun getTestType(): String {
        return testType
    }
}
