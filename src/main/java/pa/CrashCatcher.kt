package pa

import app.crash.CrashReporter

/**
 * Catches the crashes no one else handles: each is reported, then handed to the handler that was
 * installed before the SDK's.
 */
class CrashCatcher(private val crashReporter: CrashReporter) {

    private val previousHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    fun onCrash(thread: Thread, throwable: Throwable) {
        crashReporter.report(throwable)
        previousHandler?.uncaughtException(thread, throwable)
    }
}
