package app.ping

/**
 * The parts of a ping command line. Each option and the target carry their own leading space, so
 * the command is their plain concatenation.
 */
class PingCommand {
    var binary = ""
    var target = ""
    var packetSizeOption = ""
    var timeoutOption = ""
    var intervalOption = ""
    var extraOptions: String? = null
    var deadlineOption = ""
}
