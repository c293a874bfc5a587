/*
 * Serves either as a Sentry options configuration, setting the DSN from payload, or as an
 * ExoPlayer analytics event that passes payload as the EventTime.
 */
package app.listeners

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.util.ListenerSet
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

class EventAdapter(@JvmField val payload: Any?, @JvmField val kind: Int) :
    ListenerSet.Event<AnalyticsListener>, Sentry.OptionsConfiguration<SentryAndroidOptions> {
    override fun configure(options: SentryAndroidOptions) {
        options.dsn = payload as String?
    }

    override fun invoke(eventsListener: AnalyticsListener) {
        // With kind 0 it calls onSeekStarted, and every other value, such as 2, calls
        // onDrmSessionReleased.
        when(kind){
            0-> (eventsListener as AnalyticsListener).onSeekStarted(payload as AnalyticsListener.EventTime)
            else-> (eventsListener as AnalyticsListener).onDrmSessionReleased(payload as AnalyticsListener.EventTime)

        }
    }
}
