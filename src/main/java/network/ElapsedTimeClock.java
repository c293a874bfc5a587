/*
 * Reports time elapsed since the owning measurement's start to the network-state reporter.
 */
package network;

import android.os.SystemClock;

import app.network.detect.NetworkStateReporter;

import events.Reporter;

public final class ElapsedTimeClock extends NetworkStateReporter {

    public final SpeedMeasurement owner;

    public ElapsedTimeClock(
            SpeedMeasurement owner,
            final Reporter reporter) {
        super(reporter);
        this.owner = owner;
    }

    @Override
    public long getElapsedMillis() {
        // Uses the monotonic elapsedRealtime clock, so wall-clock changes do not affect it.
        return SystemClock.elapsedRealtime() - owner.startTimeMillis;
    }
}
