/*
 * Reports network changes for a video player: elapsed time comes from the player's clock, and
 * every network change also raises the player's networkChanged flag.
 */
package video.measurement;

import events.EventSink;
import app.network.detect.NetworkStateReporter;
import network.NetworkTypeInfo;

public final class BufferTracker extends NetworkStateReporter {

    public final BaseVideoPlayer player;

    public BufferTracker(BaseVideoPlayer player, EventSink tracker) {
        super(tracker);
        this.player = player;
    }

    @Override
    public final long getElapsedMillis() {
        return player.getElapsedTime();
    }

    @Override
    public final void onNetworkChanged(NetworkTypeInfo state) {
        super.onNetworkChanged(state);
        // The flag is set after the parent has handled the new state and is never cleared here, so
        // one change during a run keeps it true.
        player.networkChanged = true;
    }

}
