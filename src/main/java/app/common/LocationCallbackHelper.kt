package app.common

import android.location.Location
import app.callback.CanceledListener
import app.callback.CompleteListener
import app.callback.FailureListener
import app.callback.ResultCallback
import app.callback.ResultInput
import app.callback.SuccessListener
import app.crash.CrashReporter
import app.telemetry.TrafficStatTagger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import javax.net.ssl.HttpsURLConnection
import kotlin.text.StringsKt

/**
 * One listener serves several callback roles. Each callback casts target to the type it expects,
 * so the constructor used decides which callbacks may be invoked.
 */
class LocationCallbackHelper : CanceledListener, SuccessListener<Any?>, FailureListener, CompleteListener<Location?> {

    var target: Any? = null

    /**
     * Cancel, failure and success each count down once. Target must be a CountDownLatch or the
     * cast throws ClassCastException.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Target must be a ResultCallback. A failed task must carry a non-null exception. Always
     * returns null.
     */
    override fun onComplete(task: ResultInput<Location?>): Any? {
        val callback = target as ResultCallback
        if (task.isSuccessful()) {
            callback.setResult(task.getResult())
        } else {
            callback.setException(task.getException()!!)
        }
        return null
    }

    constructor(flag: Int)

    constructor() {
        // With a count of one, the first success, failure or cancel releases every waiter.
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
            // When StringsKt.p(url) holds, the opened connection must be an HttpsURLConnection or
            // the cast throws.
            val connection2: HttpURLConnection = if (StringsKt.p(url)) {
                connection as HttpsURLConnection
            } else {
                connection as HttpURLConnection
            }
            connection2.requestMethod = "GET"
            connection2.connectTimeout = 60000
            connection2.readTimeout = 60000
            connection2.connect()
            return connection2
        }
    }
}
