package video.measurement;

import app.events.EventRecorder;
import app.network.detect.TelephonyStateReporter;

public final class TimedLoadTracker extends TelephonyStateReporter {

    public final BaseVideoPlayer player;

    public TimedLoadTracker(BaseVideoPlayer player, EventRecorder recorder) {
        super(recorder);
        this.player = player;
    }

    @Override
    public final long getElapsedMillis() {
        return player.getElapsedTime();
    }

}
