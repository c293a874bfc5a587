/*
 * Player listener that only keeps a reference to the player it was built for.
 */
package video.measurement;

public final class ContextHolder implements PlayerListener {

    public final BaseVideoPlayer player;

    public ContextHolder(BaseVideoPlayer player) {
        this.player = player;
    }

}
