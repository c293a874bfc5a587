/*
 * Pairs a start time with a reference point equal to current uptime minus the given delta.
 */
package video.measurement;

import android.os.SystemClock;

public final class ElapsedTimer {

    public final long startTime;
    public final long elapsedMillis;

    public ElapsedTimer(long time, long delta) {
        startTime = time;
        elapsedMillis = SystemClock.uptimeMillis() - delta;
    }

}
