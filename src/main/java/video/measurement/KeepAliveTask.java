/*
 * Keeps reporting state 4 to the player about once a second while its keepAlive flag is set. It
 * blocks the calling thread until that flag is cleared, and it installs a fresh keep-alive handle
 * first.
 */
package video.measurement;

import app.util2.AppUtils;

public final class KeepAliveTask implements Runnable {

    public final ExoVideoPlayer player;

    public KeepAliveTask(ExoVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.keepAliveHandle = new KeepAliveHandle() {};
        while (player.keepAlive) {
            player.notifyState(4, null);
            AppUtils.sleepQuietly(1000L);
        }
    }

}
