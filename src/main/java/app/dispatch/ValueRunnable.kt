/*
 * Runnable chosen by kind. Any kind other than 0 passes its Serializable payload, cast to
 * Exception, to an audio listener's onDecoderError.
 */
package app.dispatch

import app.media.Util
import audio.AudioEventListener
import java.io.Serializable

class ValueRunnable(
    val kind: Int,
    val payload: Serializable,
    val first: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                first as SqlDispatcher
                payload as String
                emptyList<Any>()
                throw NullPointerException()
            }
            else -> {
                val dispatcher = first as AudioEventListener.Dispatcher
                // payload must be an Exception here. Any other Serializable makes the cast throw
                // ClassCastException before the listener is called.
                val decoderExceptionError = payload as Exception
                Util.SDK_INT
                dispatcher.listener.onDecoderError(decoderExceptionError)
                return
            }
        }
    }
}
