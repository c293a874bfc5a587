package app.ping

import app.config3.IcmpTestConfig
import java.util.Locale

class PingCommandBuilder {
    val command = PingCommand()

    /** Sets the options from the config: sizes in bytes, times in milliseconds turned into ping's seconds. */
    fun applyConfig(config: IcmpTestConfig) {
        command.packetSizeOption = " -s ${config.packetSize}"
        command.timeoutOption = " -W ${maxOf(1, config.timeout / 1000)}"
        command.intervalOption = String.format(Locale.ENGLISH, " -i %.1f", config.interval / 1000.0)
        command.extraOptions = if (config.pingArguments.isEmpty()) null else " " + config.pingArguments
        command.deadlineOption = " -c ${config.count} -w ${maxOf(1L, config.testTimeout / 1000)}"
    }
}
