package video.measurement;

import app.events.EventRecorder;
import app.network.detect.NetworkStateReporter;

public final class BufferTracker extends NetworkStateReporter {

    public final BaseVideoPlayer player;

    public BufferTracker(BaseVideoPlayer player, EventRecorder tracker) {
        super(tracker);
        this.player = player;
    }

    @Override
    public final long getElapsedMillis() {
        return player.getElapsedTime();
    }

    @Override
    public final void onNetworkChanged(m0.s_2 state) {
        // The base handling runs first, then the player is flagged. Nothing here clears the flag.
        super.onNetworkChanged(state);
        player.networkChanged = true;
    }

}
