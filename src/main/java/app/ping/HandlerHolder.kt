package app.ping

import android.os.Handler
import android.os.HandlerThread

/** The thread the ping and traceroute timeouts run on, started once. */
object HandlerHolder {
    var handler: Handler? = null

    @Synchronized
    fun start() {
        if (handler == null) {
            val thread = HandlerThread("icmp-timeout")
            thread.start()
            handler = Handler(thread.looper)
        }
    }
}
