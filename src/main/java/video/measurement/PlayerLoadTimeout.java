/*
 * Counts down the player-loading allowance in one-second ticks. When it runs out, it logs a
 * loading timeout, records reason 1, stops playback and finishes with reason 1. The running timer
 * is kept in the player's playerLoadTimer field.
 */
package video.measurement;

import android.os.CountDownTimer;

public final class PlayerLoadTimeout implements Runnable {

    public final BaseVideoPlayer player;

    public PlayerLoadTimeout(BaseVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        BaseVideoPlayer player = this.player;
        CountDownTimer timer = new CountDownTimer(player.playerLoadTimeoutMillis, 1000L) {
            @Override
            public void onFinish() {
                PlayerLoadTimeout.this.player.addEvent("TIMEOUT_LOADING_PLAYER", null);
                PlayerLoadTimeout.this.player.timeoutReason = 1;
                PlayerLoadTimeout.this.player.stopPlayback();
                PlayerLoadTimeout.this.player.finish(1);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick stores the time left, so a later run starts from the remainder rather
                // than the full allowance.
                PlayerLoadTimeout.this.player.playerLoadTimeoutMillis = millisUntilFinished;
            }
        };
        player.playerLoadTimer = timer;
        timer.start();
    }
}
