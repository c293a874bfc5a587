package app.ping

import app.config3.IcmpTestConfig
import java.io.InputStreamReader
import java.util.Locale
import java.util.regex.Pattern

/**
 * The ping process of the running ICMP test and its state; a timeout marks the run finished and
 * ends the process. Traceroute hops are pings with a growing time-to-live.
 */
object PingRunner {
    @Volatile
    var isFinished = false

    @Volatile
    var isTimedOut = false

    @Volatile
    var process: Process? = null

    val timeoutRunnable = Runnable {
        isTimedOut = true
        isFinished = true
        process?.destroy()
    }

    private val replyPattern = Pattern.compile("bytes from (\\S+?):?(?:\\s|$)")
    private val exceededPattern = Pattern.compile("From (\\S+?):?\\s.*(?i)exceeded")

    /**
     * Pings [destination] with time-to-live [ttl]: the host that reports the packet's time
     * exceeded is the hop, a reply means the destination was reached. No answer gives no hop when
     * [skipSilentHops] is set, else a hop with address "*".
     */
    fun traceHop(destination: String?, ipv6: Boolean, config: IcmpTestConfig, ttl: Int, skipSilentHops: Boolean): TracerouteHop? {
        val command = String.format(Locale.ENGLISH, config.pingBinary, if (ipv6) "6" else "") +
                " -n -c ${config.hopPacketCount} -t $ttl -W ${maxOf(1, config.hopTimeout / 1000)} $destination"
        val hopProcess = Runtime.getRuntime().exec(command)
        process = hopProcess
        val output = try {
            InputStreamReader(hopProcess.inputStream, "UTF-8").use { it.readText() }
        } finally {
            hopProcess.destroy()
        }
        val reply = replyPattern.matcher(output)
        if (reply.find()) {
            return TracerouteHop(ttl, reply.group(1), count(output, replyPattern), true)
        }
        val exceeded = exceededPattern.matcher(output)
        if (exceeded.find()) {
            return TracerouteHop(ttl, exceeded.group(1), count(output, exceededPattern), false)
        }
        return if (skipSilentHops) null else TracerouteHop(ttl, "*", 0, false)
    }

    private fun count(output: String, pattern: Pattern): Int {
        val matcher = pattern.matcher(output)
        var n = 0
        while (matcher.find()) n++
        return n
    }
}
