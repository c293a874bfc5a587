/*
 * Report callback that stores a report's reason and id on the player, ignoring the name and the
 * start notice.
 */
package video.measurement;

import app.listeners.ReportCallback;

public final class ReportListener implements ReportCallback {

    public final BaseVideoPlayer player;

    public ReportListener(BaseVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onReport(String reason, String id, String name) {
        BaseVideoPlayer player = this.player;
        // Each report overwrites the previous reason and id.
        player.errorReason = reason;
        player.errorId = id;
    }

}
