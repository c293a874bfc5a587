/*
 * Builds players with the given load control. When an adaptive configuration is supplied, it also
 * installs a custom track selector and media source factory. createExoPlayer and
 * createSimplePlayer run the same steps on the two builder types. The track selector is made
 * through reflection in createTrackSelector, which rethrows failures unchecked; the callers catch
 * Exceptions from it and keep the builder's default selector. The media source factory is wired to
 * a new traffic monitor that uses the supplied data source provider, and without a configuration
 * only the load control is applied.
 */
package video.measurement;

import android.content.Context;

import app.analytics.AnalyticsListenerFactory;
import app.config3.AdaptiveConfig;
import app.datasource.DataSourceProvider;
import app.device.DeviceSdk;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

public final class PlayerFactory {

    /**
     * Looks up the constructor taking a Context and an ExoTrackSelection.Factory and invokes it
     * with the given factory.
     */
    public static DefaultTrackSelector createTrackSelector(Context context, AdaptiveTrackSelection.Factory trackSelectionFactory) {
        DefaultTrackSelector defaultTrackSelector;
        try {
            defaultTrackSelector = DefaultTrackSelector.class.getConstructor(Context.class, ExoTrackSelection.Factory.class).newInstance(context, trackSelectionFactory);
            return defaultTrackSelector;
        } catch (Throwable th) {
            // Reflection failures such as NoSuchMethodException or InvocationTargetException leave
            // as they are, undeclared; Errors also pass through the callers' catch of Exception.
            throw rethrow(th);
        }
    }

    public static ExoPlayer createExoPlayer(Context context, AdaptiveConfig config, DataSourceProvider dataSourceFactory, AnalyticsListenerFactory analyticsListenerFactory, LoadControl loadControl) {
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context);
        builder.setLoadControl(loadControl);
        if (config != null) {
            // The four config values fill the factory's constructor in order: minimum time before
            // raising quality, maximum before lowering, minimum kept after a discard, and
            // bandwidth fraction.
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(config.getMinDurationForQualityIncreaseMs(), config.getMaxDurationForQualityDecreaseMs(), config.getMinDurationToRetainAfterDiscardMs(), config.getBandwidthFraction());
            // Any Exception while making or tuning the selector is swallowed, and the builder
            // keeps its default selector.
            try {
                DefaultTrackSelector trackSelector = createTrackSelector(context, trackSelectionFactory);
                // Clearing viewport constraints lets the selector choose tracks larger than the
                // device screen.
                if (config.getIgnoreDeviceScreenResolution()) {
                    trackSelector.setParameters(trackSelector.buildUponParameters().clearViewportSizeConstraints());
                }
                builder.setTrackSelector(trackSelector);
            } catch (Exception e) {
            }

            // A new monitor is made for each player, and its data source provider is set before
            // the monitor is handed to the source factory builder.
            TrafficMonitor monitor = TrafficMonitor.create(context, new DeviceSdk(0));
            monitor.dataSourceProvider = dataSourceFactory;
            MediaSource.Factory mediaSourceFactory = new SourceFactoryBuilder(context, config, analyticsListenerFactory, monitor).build();
            builder.setMediaSourceFactory(mediaSourceFactory);
        }
        return builder.build();
    }

    /**
     * Same steps as createExoPlayer, applied to the SimpleExoPlayer builder.
     */
    public static SimpleExoPlayer createSimplePlayer(Context context, AdaptiveConfig config, DataSourceProvider dataSourceFactory, AnalyticsListenerFactory analyticsListenerFactory, LoadControl loadControl) {
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
        builder.setLoadControl(loadControl);
        if (config != null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(config.getMinDurationForQualityIncreaseMs(), config.getMaxDurationForQualityDecreaseMs(), config.getMinDurationToRetainAfterDiscardMs(), config.getBandwidthFraction());
            try {
                DefaultTrackSelector trackSelector = createTrackSelector(context, trackSelectionFactory);
                // When this flag is set, viewport size constraints are cleared before the
                // selector is installed.
                if (config.getIgnoreDeviceScreenResolution()) {
                    trackSelector.setParameters(trackSelector.buildUponParameters().clearViewportSizeConstraints());
                }
                builder.setTrackSelector(trackSelector);
            } catch (Exception e) {
            }

            TrafficMonitor monitor = TrafficMonitor.create(context, new DeviceSdk(0));
            monitor.dataSourceProvider = dataSourceFactory;
            MediaSource.Factory build = new SourceFactoryBuilder(context, config, analyticsListenerFactory, monitor).build();
            builder.setMediaSourceFactory(build);
        }
        return builder.build();
    }

    // Throws the given throwable without wrapping it in a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
