/*
 * Runnable that stores a deferred call as a kind code plus three untyped arguments, and casts the
 * arguments to the types that kind expects when it runs. Kind 1 builds an item list and passes it,
 * with a callback, to the owner. Any kind other than 0 and 1 notifies an audio listener of a new
 * input format. Arguments that don't match the kind make run throw ClassCastException.
 */
package app.dispatch

import app.media.Util
import audio.AudioEventListener
import collect.ItemList
import com.google.android.exoplayer2.e1_2
import com.google.android.exoplayer2.s1_2
import decoder.DecoderReleaseReason
import j3.MediaSource
import sqlite.SqliteQuery

class DelegatingRunnable(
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
            1 -> {
                val owner = first as s1_2
                val mediaPeriodInfo = second as ItemList.Builder
                val callback = third as MediaSource.b_2
                // build() is called here, on the running thread, so the list reflects the
                // builder's contents at run time rather than when the runnable was created.
                owner.c.a0(mediaPeriodInfo.build(), callback)
                return
            }
            else -> {
                val dispatcher = first as AudioEventListener.Dispatcher
                val audioFormat = second as e1_2
                val decoderReleaseReason = third as DecoderReleaseReason
                Util.SDK_INT
                val listener = dispatcher.listener
                // beforeInputFormatChanged is always called before onInputFormatChanged, so the
                // listener sees the two notifications in that order.
                listener.beforeInputFormatChanged()
                listener.onInputFormatChanged(audioFormat, decoderReleaseReason)
                return
            }
        }
    }
}
