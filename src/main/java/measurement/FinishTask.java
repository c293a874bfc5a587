package measurement;

import android.os.SystemClock;

import java.util.TimerTask;

/**
 * Ends a speed test once, whether the timer or a thread runs it: stops the threads and the timer,
 * takes the last sample and hands the result and report to the listener.
 */
public final class FinishTask extends TimerTask {

    private final SpeedTest owner;
    private final SpeedTest.Direction direction;

    public FinishTask(SpeedTest owner, SpeedTest.Direction direction) {
        this.owner = owner;
        this.direction = direction;
    }

    @Override
    public void run() {
        if (owner.finished.getAndSet(true)) {
            return;
        }
        owner.stopped = true;
        owner.timer.cancel();
        // The last sample is the whole transfer.
        if (owner.transferStarted.get()) {
            owner.result.recordDuration(SystemClock.elapsedRealtime() - owner.transferStartTime);
            owner.result.recordBytes(owner.bytesTransferred);
        }
        String report = owner.finish();
        if (owner.progressListener != null) {
            owner.progressListener.onFinished(owner.result, report);
        }
    }
}
