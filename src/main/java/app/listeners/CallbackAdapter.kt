/*
 * Adapts one held delegate to several callback interfaces. Each override casts the delegate to a
 * different type, so an instance only works for the interface matching the delegate it was built
 * with, and a mismatched delegate throws ClassCastException.
 */
package app.listeners

import android.location.Location
import app.cache.CacheEntry
import asynctask.CompletionListener
import asynctask.ResultFactory
import asynctask.ResultInput
import asynctask.ResultWrapper
import com.google.android.exoplayer2.analytics.AnalyticsListener
import events.EventListeners
import location.LocationSource

class CallbackAdapter(@JvmField val delegate: Any?) :
    EventListeners.Listener,
    ResultWrapper,
    com.google.android.material.tabs.d_2.b_2,
    CompletionListener {
    override fun onComplete(ref: ResultInput) {
        val callback = delegate as LocationSource
        // On success the result is cast to Location. On failure the listener gets onFailure with
        // no exception detail, and a null listener means nothing happens.
        if (ref.isSuccessful) {
            callback.listener?.onLocation(ref.result() as Location)
        } else {
            val listener = callback.listener
            if (listener != null) {
                ref.exception?.message
                listener.onFailure()
            }
        }
    }

    override fun wrapResult(value: Any?): ResultInput {
        val response = delegate as com.google.firebase.remoteconfig.internal.a_2.a_3
        value as CacheEntry?
        return ResultFactory.forValue(response)
    }

    override fun invoke(payload: Any?) {
        val eventTime = delegate as AnalyticsListener.EventTime
        (payload as AnalyticsListener).onDrmKeysRestored(eventTime)
    }
}
