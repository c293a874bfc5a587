/*
 * Info listener that only holds its player; InfoFetchTask takes it as the listener it notifies
 * once info is ready.
 */
package video.measurement;

public final class ReadyCallback implements BaseVideoPlayer.InfoListener {

    public final BaseVideoPlayer player;

    public ReadyCallback(BaseVideoPlayer player) {
        this.player = player;
    }
}
