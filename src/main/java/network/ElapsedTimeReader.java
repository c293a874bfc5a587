/*
 * Reports time elapsed since the owning measurement's start to the telephony-state reporter.
 */
package network;

import android.os.SystemClock;

import app.network.detect.TelephonyStateReporter;

import events.Reporter;

public final class ElapsedTimeReader extends TelephonyStateReporter {

    public final SpeedMeasurement owner;

    public ElapsedTimeReader(
            SpeedMeasurement owner,
            final Reporter reporter) {
        super(reporter);
        this.owner = owner;
    }

    @Override
    public long getElapsedMillis() {
        // If startTimeMillis is still 0, this returns the raw elapsedRealtime value.
        return SystemClock.elapsedRealtime() - owner.startTimeMillis;
    }
}
