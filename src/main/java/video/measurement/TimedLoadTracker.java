/*
 * Telephony state reporter that takes elapsed time from the player's clock. Unlike BufferTracker,
 * it does not itself set the player's network-change flag.
 */
package video.measurement;

import events.EventSink;
import app.network.detect.TelephonyStateReporter;

public final class TimedLoadTracker extends TelephonyStateReporter {

    public final BaseVideoPlayer player;

    public TimedLoadTracker(BaseVideoPlayer player, EventSink recorder) {
        super(recorder);
        this.player = player;
    }

    @Override
    public final long getElapsedMillis() {
        return player.getElapsedTime();
    }

}
