package app.device

import app.crash.CrashReporter
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Thread pool that reports exceptions thrown by its tasks to the [CrashReporter].
 */
class ReportingExecutor(private val  reporter : CrashReporter) : ThreadPoolExecutor(
    0, Integer.MAX_VALUE,
    60, TimeUnit.SECONDS,
    SynchronousQueue()
) {
    /**
     * Core size 0 with a SynchronousQueue: each task gets an idle thread or a new one, and idle
     * threads exit after 60 seconds.
     */
    override fun afterExecute(r: Runnable?, t: Throwable?) {
        super.afterExecute(r, t)
        // What we want to capture is any exceptions caused by this worker
        // Unfortunately when using submit() any exceptions that are thrown
        // are considered to be part of the task and inaccessible.
        var throwable: Throwable? = t
        // submit() wraps tasks in a Future that stores the exception, so t is null; get() rethrows
        // it wrapped in ExecutionException.
        if (t == null && r is Future<*>) {
            try {
                val future = r as Future<*>
                if (future.isDone) {
                    future.get()
                }
            } catch (ce: CancellationException) {
                throwable = ce
            } catch (ee: ExecutionException) {
                throwable = ee.cause
            } catch (ie: InterruptedException) {
                // Restores the interrupt flag so the worker thread still sees it.
                Thread.currentThread().interrupt() // ignore/reset
            } catch (exception: Exception) {
                throwable = exception
            }
        }
        // Cancelled tasks are not reported.
        if (throwable != null && throwable !is CancellationException) {
            reporter.report(throwable)
        }
    }
}
