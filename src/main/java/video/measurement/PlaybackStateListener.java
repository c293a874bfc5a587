/*
 * Resets a bandwidth estimator when the network type changes, so that estimates track the new
 * network. All the work runs while holding the estimator's lock. For most types it takes a fresh
 * initial estimate and reports the sample in progress as one bandwidth sample. It then restarts
 * the sample clock, the byte counters and the sliding window.
 */
package video.measurement;

import com.google.android.exoplayer2.upstream.SlidingPercentile;

public final class PlaybackStateListener implements TrafficMonitor.Listener {

    public final BandwidthEstimator owner;

    public PlaybackStateListener(BandwidthEstimator owner) {
        this.owner = owner;
    }

    @Override
    public void onNetworkTypeChanged(int newState) {
        BandwidthEstimator player = this.owner;
        long now;
        int count;
        long bufferDuration;
        long previousBitrate;
        synchronized (player) {
            int previousState = player.networkType;
            // Acts only when the type really differs, and after the first known type only if
            // resetOnNetworkChange is set; for example 0 to 2 always proceeds, while 2 to 3 needs
            // the flag.
            if ((previousState == 0 || player.resetOnNetworkChange) && previousState != newState) {
                player.networkType = newState;
                // Types 1, 0 and 8 only update the stored type and leave the estimate, counters
                // and window untouched.
                if (!(newState == 1 || newState == 0 || newState == 8)) {
                    player.bitrateEstimate = player.initialBitrateEstimate(newState);
                    now = player.clock.elapsedRealtime();
                    if (player.activeStreams > 0) {
                        // Sample time counts only while a stream is active; the long difference is
                        // narrowed to int.
                        count = (int) (now - player.sampleStartMillis);
                    } else {
                        count = 0;
                    }
                    bufferDuration = player.sampleBytes;
                    previousBitrate = player.bitrateEstimate;
                    // A sample with zero time, zero bytes and a bitrate equal to the last reported
                    // one is not sent, which avoids duplicate reports.
                    if (!(count == 0 && bufferDuration == 0 && previousBitrate == player.lastReportedBitrate)) {
                        player.lastReportedBitrate = previousBitrate;
                        player.sampleDispatcher.bandwidthSample(count, bufferDuration, previousBitrate);
                    }
                    // The new sample starts now, so time and bytes from the old network are not
                    // mixed into later estimates.
                    player.sampleStartMillis = now;
                    player.sampleBytes = 0;
                    player.totalBytes = 0;
                    player.totalElapsedMillis = 0;
                    SlidingPercentile window = player.sampleWindow;
                    window.reset();
                }
            }
        }
    }
}
