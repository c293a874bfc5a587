/*
 * Holds the state of the player's bandwidth estimate. Samples go into a SlidingPercentile sized by
 * the config's maximum weight, alongside running byte and time totals. The estimate starts at the
 * config's default, and initialBitrateEstimate gives the config's starting value for a given
 * network type.
 */
package video.measurement;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.SlidingPercentile;
import com.google.android.exoplayer2.util.Clock;

import app.config3.AdaptiveConfig;

/**
 * The player's bandwidth estimate and its samples; on a network change (PlaybackStateListener)
 * the estimate restarts from the config's initial estimate for the new network type.
 */
public final class BandwidthEstimator {

    private final AdaptiveConfig config;
    public final Clock clock = Clock.DEFAULT;
    public final BandwidthMeter.EventListener.EventDispatcher sampleDispatcher = new BandwidthMeter.EventListener.EventDispatcher();
    public final SlidingPercentile sampleWindow;
    public final boolean resetOnNetworkChange;
    public int networkType;
    public int activeStreams;
    public long sampleStartMillis;
    public long sampleBytes;
    public long totalBytes;
    public long totalElapsedMillis;
    public long bitrateEstimate;
    public long lastReportedBitrate;

    public BandwidthEstimator(AdaptiveConfig config, boolean resetOnNetworkChange) {
        this.config = config;
        this.resetOnNetworkChange = resetOnNetworkChange;
        // The maximum weight bounds how much sample weight the percentile keeps; once it is
        // exceeded, the oldest samples drop out.
        this.sampleWindow = new SlidingPercentile(config.getSlidingWindowMaxWeight());
        // Starts from the config's default value, used before any network type is known.
        this.bitrateEstimate = config.getInitialBitrateEstimate();
    }

    public long initialBitrateEstimate(int networkType) {
        // Takes ExoPlayer's C network types. 4G reads the LTE value, and every type not listed,
        // such as unknown or ethernet, reads the default.
        switch (networkType) {
            case C.NETWORK_TYPE_WIFI:
                return config.getInitialBitrateEstimateWifi();
            case C.NETWORK_TYPE_2G:
                return config.getInitialBitrateEstimate2G();
            case C.NETWORK_TYPE_3G:
                return config.getInitialBitrateEstimate3G();
            case C.NETWORK_TYPE_4G:
                return config.getInitialBitrateEstimateLte();
            case C.NETWORK_TYPE_5G_NSA:
                return config.getInitialBitrateEstimate5GNsa();
            case C.NETWORK_TYPE_5G_SA:
                return config.getInitialBitrateEstimate5GSa();
            default:
                return config.getInitialBitrateEstimate();
        }
    }
}
