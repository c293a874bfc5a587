package measurement;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.speedtest.SpeedTestConfig;

/**
 * A speed test's shared state. Worker threads wait on startLatch; the first byte starts the
 * transfer clock and arms finishTask, which ends the test finishDelayMillis later, or at once when
 * the bytes reach the last pending threshold or the transfer time reaches the limit.
 */
public abstract class SpeedTest {

    public enum Direction { DOWNLOAD, UPLOAD }

    /** Told when the transfer starts, of each sample and of the finished test with its report. */
    public interface ProgressListener {
        void onTransferStarted(Result result);

        void onProgress(Result result);

        void onFinished(Result result, String report);
    }

    /** The figures of the test: time to first byte, the server's addresses and the samples. */
    public static final class Result {
        public long timeToFirstByte;
        public String ipv4;
        public String ipv6;
        public final List<Long> durations = new ArrayList<>();
        public final List<Long> bytes = new ArrayList<>();

        public synchronized void recordDuration(long duration) {
            durations.add(duration);
        }

        public synchronized void recordBytes(long count) {
            bytes.add(count);
        }
    }

    public final long samplingInterval;
    public final int threadLimit;
    public final SpeedTestConfig config;

    public TimerTask finishTask;

    /** The byte counts still to reach, lowest first; with none left nothing more is counted. */
    public final Collection<Long> thresholds = new ArrayList<>();

    public volatile boolean stopped;
    public final AtomicBoolean transferStarted = new AtomicBoolean(false);
    public final AtomicBoolean connectionStarted = new AtomicBoolean(false);
    public final AtomicBoolean finishScheduled = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public volatile long connectStartTime;
    public volatile long transferStartTime;
    public volatile long bytesTransferred;
    public long finishDelayMillis;
    public final Timer timer = new Timer("speed-test", true);
    public final CountDownLatch startLatch = new CountDownLatch(1);
    public ProgressListener progressListener;
    public final Result result = new Result();

    private volatile long lastSampleTime;
    private volatile long lastPublishTime;
    private volatile boolean samplingCancelled;

    public SpeedTest(long samplingInterval, int threadLimit, SpeedTestConfig config) {
        this.samplingInterval = samplingInterval;
        this.threadLimit = threadLimit;
        this.config = config;
        this.finishDelayMillis = config.getDurationMaxDownload();
    }

    public synchronized void addBytes(int count) {
        bytesTransferred += count;
    }

    public long lastSampleTime() {
        return lastSampleTime;
    }

    public void setLastSampleTime(long time) {
        lastSampleTime = time;
    }

    /** Tells the listener of the samples at most once a sampling interval. */
    public void publishProgress() {
        long now = SystemClock.elapsedRealtime();
        if (!samplingCancelled && progressListener != null && now - lastPublishTime >= samplingInterval) {
            lastPublishTime = now;
            progressListener.onProgress(result);
        }
    }

    /** The transfer has run for the whole test time. */
    public boolean shouldStop(Direction direction) {
        return transferStarted.get() && SystemClock.elapsedRealtime() - transferStartTime >= finishDelayMillis;
    }

    public synchronized boolean isThresholdReached(Direction direction) {
        for (long threshold : thresholds) {
            if (bytesTransferred >= threshold) {
                return true;
            }
        }
        return false;
    }

    public void cancelSampling() {
        samplingCancelled = true;
    }

    public void markFinished() {
        stopped = true;
    }

    /** Drops the thresholds reached; once none is left the test finishes at once. */
    public void onThresholdReached(Direction direction) {
        boolean last;
        synchronized (this) {
            thresholds.removeIf(threshold -> bytesTransferred >= threshold);
            last = thresholds.isEmpty();
        }
        if (last) {
            cancelSampling();
            markFinished();
            finishTask.run();
        }
    }

    /** Stops what the test started and gives its report. */
    public abstract String finish();
}
