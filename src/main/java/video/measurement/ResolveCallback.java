package video.measurement;

/**
 * Takes the host and IP address the played URL resolves to into the player's figures.
 */
public final class ResolveCallback {

    public final BaseVideoPlayer player;

    public ResolveCallback(BaseVideoPlayer player) {
        this.player = player;
    }

    public void onResolved(String host, String ip) {
        player.host = host;
        player.ip = ip;
    }
}
