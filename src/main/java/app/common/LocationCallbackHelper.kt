/*
 * Adapts Play Services task callbacks to two ways of waiting. With a CountDownLatch as target, any
 * success, failure or cancellation counts the latch down. As a continuation, it copies a location
 * task's result or exception into a TaskCompletionSource target. The constructor that runs sets
 * the target, and each callback casts it to the type it expects. A static helper also opens a
 * plain or secure GET connection.
 */
package app.common

import android.location.Location
import com.google.android.gms.tasks.Continuation as CompleteListener
import com.google.android.gms.tasks.OnCanceledListener as CanceledListener
import com.google.android.gms.tasks.OnFailureListener as FailureListener
import com.google.android.gms.tasks.OnSuccessListener as SuccessListener
import com.google.android.gms.tasks.Task as ResultInput
import com.google.android.gms.tasks.TaskCompletionSource
import app.crash.CrashReporter
import transfer.TrafficStatTagger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import javax.net.ssl.HttpsURLConnection

class LocationCallbackHelper : CanceledListener, SuccessListener<Any?>, FailureListener, CompleteListener<Location?, Any?> {

    /**
     * Holds a latch, completion source, tagger, reporter or nothing, depending on the constructor.
     * The listener methods throw ClassCastException unless it is a CountDownLatch.
     */
    var target: Any? = null

    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Target must be a TaskCompletionSource. A failed task must carry a non-null exception. Always
     * returns null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(task: ResultInput<Location?>): Any? {
        val callback = target as TaskCompletionSource<Location?>
        if (task.isSuccessful) {
            callback.setResult(task.result)
        } else {
            callback.setException(task.exception!!)
        }
        return null
    }

    constructor(flag: Int)

    /**
     * A count of one means the first callback of any kind releases the waiter.
     */
    constructor() {
        target = CountDownLatch(1)
    }

    constructor(target: Any?) {
        this.target = target
    }

    constructor(trafficStatTagger: TrafficStatTagger) {
        target = trafficStatTagger
    }

    constructor(crashReporter: CrashReporter) {
        target = crashReporter
    }

    override fun onSuccess(pResult: Any?) {
        (target as CountDownLatch).countDown()
    }

    companion object {

        @JvmStatic
        fun openHttpConnection(url: String): HttpURLConnection {
            val connection = URL(url).openConnection()
            // For an https URL the opened connection must be an HttpsURLConnection or the cast
            // throws.
            val connection2: HttpURLConnection = if (url.startsWith("https")) {
                connection as HttpsURLConnection
            } else {
                connection as HttpURLConnection
            }
            connection2.requestMethod = "GET"
            connection2.connectTimeout = 60000
            connection2.readTimeout = 60000
            // connect() runs before returning, so a connection failure or a timeout (60 seconds
            // each for connect and read) surfaces here as an IOException.
            connection2.connect()
            return connection2
        }
    }
}
