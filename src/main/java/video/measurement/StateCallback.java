/*
 * State observer that only keeps a reference to its player and adds no behaviour of its own.
 */
package video.measurement;

import app.listeners.StateObserver;

public final class StateCallback implements StateObserver {

    public final BaseVideoPlayer player;

    public StateCallback(BaseVideoPlayer player) {
        this.player = player;
    }
}
