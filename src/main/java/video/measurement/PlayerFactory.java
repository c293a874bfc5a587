package video.measurement;

import android.content.Context;

import app.analytics.AnalyticsListenerFactory;
import app.config3.AdaptiveConfig;
import app.datasource.DataSourceProvider;
import app.device.DeviceSdk;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.x0_2;

public final class PlayerFactory {

    /**
     * Builds the selector through its (Context, ExoTrackSelection.Factory) constructor by
     * reflection. Whatever that throws is rethrown as is, checked or not.
     */
    public static DefaultTrackSelector createTrackSelector(Context context, com.google.android.exoplayer2.trackselection.a_2.b_2 trackSelectionFactory) {
        DefaultTrackSelector defaultTrackSelector;
        try {
            int ignored = DefaultTrackSelector.a;
            defaultTrackSelector = DefaultTrackSelector.class.getConstructor(Context.class, ExoTrackSelection.Factory.class).newInstance(context, trackSelectionFactory);
            return defaultTrackSelector;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * With a null config, only the load control is set, and the builder keeps its own track
     * selection and media source defaults.
     */
    public static x0_2 createExoPlayer(Context context, AdaptiveConfig config, DataSourceProvider dataSourceFactory, AnalyticsListenerFactory analyticsListenerFactory, com.google.android.exoplayer2.k_2 loadControl) {
        ExoPlayer.c_2 builder = new ExoPlayer.c_2(context);
        builder.a(loadControl);
        if (config != null) {
            com.google.android.exoplayer2.trackselection.a_2.b_2 trackSelectionFactory = new com.google.android.exoplayer2.trackselection.a_2.b_2(config.bandwidthFraction, config.minDurationForQualityIncreaseMs, config.maxDurationForQualityDecreaseMs, config.minDurationToRetainAfterDiscardMs);
            try {
                DefaultTrackSelector trackSelector = createTrackSelector(context, trackSelectionFactory);
                if (config.ignoreDeviceScreenResolution) {
                    DefaultTrackSelector.c_2 parameters = trackSelector.getParameters();
                    parameters.getClass();
                    DefaultTrackSelector.c_2.a_2 parametersBuilder = new DefaultTrackSelector.c_2.a_2(parameters);
                    parametersBuilder.c(Integer.MAX_VALUE, Integer.MAX_VALUE);
                    trackSelector.setParameters(parametersBuilder);
                }
                // builder.t becomes true only just before the player is built. Every builder field
                // is set before that point.
                b4.a_2.d(!builder.t);
                trackSelector.getClass();
                builder.e = new com.google.android.exoplayer2.q_2(trackSelector, 0);
            } catch (Exception e) {
            }

            // Each player gets its own monitor, and the data source provider must be set before
            // the source factory is built from it.
            TrafficMonitor monitor = TrafficMonitor.create(context, new DeviceSdk(0));
            monitor.dataSourceProvider = dataSourceFactory;
            a4.e_2 mediaSourceFactory = new SourceFactoryBuilder(context, config, analyticsListenerFactory, monitor).build();
            b4.a_2.d(!builder.t);
            builder.g = new com.google.android.exoplayer2.v_2(mediaSourceFactory);
        }
        b4.a_2.d(!builder.t);
        builder.t = true;
        return new x0_2(builder, null);
    }

    /**
     * Same setup as createExoPlayer, but it returns a SimpleExoPlayer.
     */
    public static SimpleExoPlayer createSimplePlayer(Context context, AdaptiveConfig config, DataSourceProvider dataSourceFactory, AnalyticsListenerFactory analyticsListenerFactory, com.google.android.exoplayer2.k_2 loadControl) {
        ExoPlayer.c_2 builder = new ExoPlayer.c_2(context);
        builder.a(loadControl);
        if (config != null) {
            com.google.android.exoplayer2.trackselection.a_2.b_2 trackSelectionFactory = new com.google.android.exoplayer2.trackselection.a_2.b_2(config.bandwidthFraction, config.minDurationForQualityIncreaseMs, config.maxDurationForQualityDecreaseMs, config.minDurationToRetainAfterDiscardMs);
            try {
                DefaultTrackSelector trackSelector = createTrackSelector(context, trackSelectionFactory);
                // When this flag is set, the NullPointerException below skips the builder.e
                // assignment, so no custom selector is installed on this path.
                if (config.ignoreDeviceScreenResolution) {
                    trackSelector.buildUponParameters();
                    // Aborts the track selector setup; caught below.
                    throw null;
                }
                b4.a_2.d(!builder.t);
                trackSelector.getClass();
                builder.e = new com.google.android.exoplayer2.q_2(trackSelector, 0);
            } catch (Exception e) {
            }

            TrafficMonitor monitor = TrafficMonitor.create(context, new DeviceSdk(0));
            monitor.dataSourceProvider = dataSourceFactory;
            a4.e_2 build = new SourceFactoryBuilder(context, config, analyticsListenerFactory, monitor).build();
            b4.a_2.d(!builder.t);
            builder.g = new com.google.android.exoplayer2.v_2(build);
        }
        b4.a_2.d(!builder.t);
        builder.t = true;
        return new SimpleExoPlayer(builder);
    }

    // Throws the given throwable without wrapping it in a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so no throws clause is needed. The
        // return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
