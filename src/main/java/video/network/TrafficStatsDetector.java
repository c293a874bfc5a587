/*
 * Polls the app uid's received and sent byte counters every 500 ms until the player's isFinished
 * flag is set, adding each interval's change to the player's traffic events; TrafficStatsRunnable
 * is what calls sample.
 */
package video.network;

import android.os.Process;

import app.telemetry.TrafficStatsReader;
import video.measurement.BaseVideoPlayer;
import video.measurement.StateCallback;

/**
 * Samples the app's received and sent bytes while the player's run lasts and adds each change
 * to the player's traffic events.
 */
public final class TrafficStatsDetector {

    public final TrafficStatsReader reader;
    public final StateCallback stateCallback;
    public Thread thread;

    public TrafficStatsDetector(TrafficStatsReader reader, StateCallback stateCallback) {
        this.reader = reader;
        this.stateCallback = stateCallback;
    }

    void sample() {
        BaseVideoPlayer player = stateCallback.player;
        int uid = Process.myUid();
        long rx = reader.getRxBytes(uid);
        long tx = reader.getTxBytes(uid);
        // If the flag is set during a sleep, one more change is still added; an interrupt ends
        // sampling without one.
        while (!player.isFinished.get()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                return;
            }
            long nowRx = reader.getRxBytes(uid);
            long nowTx = reader.getTxBytes(uid);
            player.addTrafficEvent(nowRx - rx, nowTx - tx);
            rx = nowRx;
            tx = nowTx;
        }
    }
}
