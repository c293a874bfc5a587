/*
 * Runnable that runs a deferred task chosen by kind, with two untyped arguments cast at run time.
 * Kind 1 delivers a message through the target and then calls b(true) on it. Any other non-zero
 * kind checks a device location and notifies the repository listener when the location is invalid
 * or not accepted by the factory.
 */
package app.dispatch

import app.config3.DeviceLocation
import app.media.Log
import com.google.android.exoplayer2.c1
import com.google.android.exoplayer2.d2_2
import com.google.android.exoplayer2.p_2
import db.LocationRepository
import servicestate.ServiceStateDetectorFactory

class TaskRunnable(
    val kind: Int,
    val first: Any,
    val second: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                first as SqlDispatcher
                second as String
                emptyList<Any>()
                throw NullPointerException()
            }
            1 -> {
                first as c1
                val target = second as d2_2
                try {
                    synchronized(target) {}
                    try {
                        target.a.m(target.d, target.e)
                    } finally {
                        target.b(true)
                    }
                    return
                } catch (e: p_2) {
                    Log.error("Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e)
                }
            }
            else -> {
                val deviceLocation = first as DeviceLocation
                val serviceStateDetectorFactory = second as ServiceStateDetectorFactory
                // The listener is notified when either check fails. isValid is checked first, so
                // accepts is skipped for an invalid location. A null listener means nothing
                // happens.
                if (!(deviceLocation.isValid() && serviceStateDetectorFactory.accepts(deviceLocation))) {
                    val listener = serviceStateDetectorFactory.listener as LocationRepository.Listener?
                    listener?.notifyChanged()
                }
                return
            }
        }
    }
}
