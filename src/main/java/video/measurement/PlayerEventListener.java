/*
 * Player listener that overrides nothing, so every callback keeps the interface's default
 * behaviour.
 */
package video.measurement;

import com.google.android.exoplayer2.Player;

import java.io.Serializable;

public final class PlayerEventListener implements Serializable, Player.Listener {
}
