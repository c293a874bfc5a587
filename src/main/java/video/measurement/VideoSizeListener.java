/*
 * Player listener that overrides no callback, so each one keeps the interface's default behaviour.
 */
package video.measurement;

import com.google.android.exoplayer2.Player;

import java.io.Serializable;

public final class VideoSizeListener implements Serializable, Player.Listener {
}
