/*
 * Counts down the whole test's time limit in one-second ticks. When it runs out, it logs a global
 * timeout, records reason 4, stops playback and finishes with reason 4. The running timer is kept
 * in the player's globalTimer field.
 */
package video.measurement;

import android.os.CountDownTimer;

public final class GlobalTimeoutTask implements Runnable {

    public final BaseVideoPlayer player;

    public GlobalTimeoutTask(BaseVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        BaseVideoPlayer player = this.player;
        CountDownTimer timer = new CountDownTimer(player.globalTimeoutMillis, 1000L) {

            @Override
            public void onFinish() {
                GlobalTimeoutTask.this.player.addEvent("TIMEOUT_GLOBAL_TEST", null);
                GlobalTimeoutTask.this.player.timeoutReason = 4;
                GlobalTimeoutTask.this.player.stopPlayback();
                GlobalTimeoutTask.this.player.finish(4);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick stores the time left, so a later run starts from the remainder rather
                // than the full limit.
                GlobalTimeoutTask.this.player.globalTimeoutMillis = millisUntilFinished;
            }
        };
        player.globalTimer = timer;
        timer.start();
    }
}
