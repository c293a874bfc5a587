/*
 * Counts down the player's buffering allowance in one-second ticks. When it runs out, it logs a
 * buffering timeout, records reason 2, stops playback and finishes with reason 2. The running
 * timer is kept in the player's bufferingTimer field.
 */
package video.measurement;

import android.os.CountDownTimer;

public final class BufferingTimeout implements Runnable {

    public final BaseVideoPlayer player;

    public BufferingTimeout(BaseVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        BaseVideoPlayer player = this.player;
        CountDownTimer timer = new CountDownTimer(player.bufferingTimeoutMillis, 1000L) {
            @Override
            public void onFinish() {
                BufferingTimeout.this.player.addEvent("TIMEOUT_BUFFERING", null);
                BufferingTimeout.this.player.timeoutReason = 2;
                BufferingTimeout.this.player.stopPlayback();
                BufferingTimeout.this.player.finish(2);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick stores the time left, so a later run starts from the remainder rather
                // than the full allowance.
                BufferingTimeout.this.player.bufferingTimeoutMillis = millisUntilFinished;
            }
        };
        player.bufferingTimer = timer;
        timer.start();
    }
}
