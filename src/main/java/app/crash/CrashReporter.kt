package app.crash

/**
 * The SDK's crash and error reporting.
 */
interface CrashReporter {

    fun initialise(apiConfigSecret: String)

    fun report(e: Throwable)

    fun report(message: String?)

    fun report(e: Exception, message: String)
}
