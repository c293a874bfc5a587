/*
 * Runnable that defers a call chosen by kind, carrying three untyped arguments that are cast at
 * run time. Any kind other than 0 forwards a new format and a decoder release reason to a video
 * listener, calling beforeInputFormatChanged first.
 */
package app.dispatch

import app.media.Util
import com.google.android.exoplayer2.e1_2
import decoder.DecoderReleaseReason
import sqlite.SqliteQuery
import video.VideoEventListener

class QueryRunnable(
    val kind: Int,
    val first: Any,
    val second: Any,
    val third: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                first as SqlDispatcher
                val query = second as SqliteQuery
                val queryInterceptorProgram = third as SQLiteProgramWrapper
                query.sql
                queryInterceptorProgram.delegate
                throw NullPointerException()
            }
            else -> {
                val dispatcher = first as VideoEventListener.Dispatcher
                val audioFormat = second as e1_2
                val decoderReleaseReason = third as DecoderReleaseReason
                Util.SDK_INT
                // All casts happen before any listener call, so a mismatched argument throws
                // ClassCastException without the listener being notified.
                val listener = dispatcher.listener
                listener.beforeInputFormatChanged()
                listener.onInputFormatChanged(audioFormat, decoderReleaseReason)
                return
            }
        }
    }
}
