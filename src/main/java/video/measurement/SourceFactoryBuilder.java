/*
 * Gives players a DefaultMediaSourceFactory built on the stored context; only the context is kept
 * from the constructor's arguments.
 */
package video.measurement;

import android.content.Context;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;

import app.analytics.AnalyticsListenerFactory;
import app.config3.AdaptiveConfig;

/**
 * Builds the media source factory of a player made by PlayerFactory.
 */
public final class SourceFactoryBuilder {

    private final Context context;

    public SourceFactoryBuilder(Context context, AdaptiveConfig config, AnalyticsListenerFactory analyticsListenerFactory, TrafficMonitor monitor) {
        this.context = context;
    }

    /**
     * Each call returns a new factory, so sources built from separate calls share no factory
     * state.
     */
    public MediaSource.Factory build() {
        return new DefaultMediaSourceFactory(context);
    }
}
