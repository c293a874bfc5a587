package pa

/**
 * The default uncaught-exception handler while the SDK runs: passes each crash to the [CrashCatcher].
 */
class CrashCatcherExceptionHandler(private val crashCatcher: CrashCatcher) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        crashCatcher.onCrash(thread, throwable)
    }
}
