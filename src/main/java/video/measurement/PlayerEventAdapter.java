package video.measurement;


import com.google.android.exoplayer2.Player;

import java.io.Serializable;

/**
 * Only onRenderedFirstFrame acts. Every other callback keeps the empty default, so the state, error and timeline
 * updates that reach this adapter are dropped.
 */
public final class PlayerEventAdapter implements Serializable, Player.Listener {

    public final BaseVideoPlayer player;

    /**
     * Takes an ExoVideoPlayer but stores it as BaseVideoPlayer, so only base-class members can be
     * reached through this field.
     */
    public PlayerEventAdapter(ExoVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onRenderedFirstFrame() {
        // This is the only forwarding call. Without it, this adapter would never reach
        // onFirstFrameRendered.
        player.onFirstFrameRendered();
    }
}
