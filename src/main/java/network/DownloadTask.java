/*
 * Runs one download worker of a speed test: it waits for the shared start signal, streams the
 * response, and passes each chunk to SpeedMeasurement, which records bytes and samples. Several
 * workers share the owner's flags, so the first to connect stamps the connect time and any one can
 * stop the test or flag the threshold. Every worker closes its connection and calls scheduleNext
 * on the way out.
 */
package network;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import events.Metric;
import measurement.SpeedTest.Direction;
import util.StringUtils;

public final class DownloadTask implements Runnable {

    public final SpeedMeasurement owner;

    public DownloadTask(SpeedMeasurement owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final Metric.MetricEntry[] metrics = new Metric.MetricEntry[] {
                new Metric.MetricEntry(Thread.currentThread().getName(), "THREAD_NAME")
        };
        HttpURLConnection con = null;
        InputStream in = null;
        try {
            // The thread is tagged before waiting, so all its traffic is attributed; the finally
            // block always removes the tag.
            owner.stateLock.tagThread(Thread.currentThread());
            owner.startLatch.await();

            owner.reportEvent("THREAD_STARTED", metrics);
            con = owner.connectionFactory.openConnection();
            // getAndSet lets only the first worker to connect record connectStartTime, the base
            // for time to first byte.
            if (!owner.connectionStarted.getAndSet(true)) {
                owner.connectStartTime = SystemClock.elapsedRealtime();
            }
            con.connect();
            int n = 0;
            byte[] data = new byte[8 * 1024];
            in = new BufferedInputStream(con.getInputStream());
            // The first chunk is handled outside the loop; the first onDataReceived for the
            // measurement only marks the transfer start and does not count bytes.
            n = in.read(data);
            if (n > 0) {
                SpeedMeasurement.onDataReceived(owner, n);
            }
            // A chunk is read before the stop checks, so a chunk read after stopping is dropped
            // uncounted.
            while (!Thread.currentThread().isInterrupted() && (n = in.read(data)) != -1) {
                if (owner.stopped) {
                    break;
                } else if (owner.shouldStop(Direction.DOWNLOAD)) {
                    owner.cancelSampling();
                    owner.markFinished();
                    try {
                        // An IllegalStateException from scheduling is ignored so the worker still
                        // leaves the loop.
                        owner.timer.schedule(owner.finishTask, 0L);
                    } catch (final IllegalStateException ignored) {}
                    break;
                }
                SpeedMeasurement.onDataReceived(owner, n);
                if (owner.isThresholdReached(Direction.DOWNLOAD)) {
                    // The flag is shared, so every worker that finishes after it is set calls
                    // onThresholdReached.
                    owner.thresholdReached.set(true);
                    owner.reportEvent("DOWNLOAD_THRESHOLD_REACHED", metrics);
                    break;
                }
            }
        } catch (final Exception e) {
            // Errors are logged with time since the measurement start, and the finally block still
            // runs.
            owner.reporter.logError(e, SystemClock.elapsedRealtime() - owner.startTimeMillis);
        } finally {
            owner.stateLock.untagThread(Thread.currentThread());
            StringUtils.closeQuietly(in);
            if (con != null) {
                con.disconnect();
            }
            owner.scheduleNext();
        }
        owner.reportEvent("THREAD_FINISHED", metrics);
        if (owner.thresholdReached.get()) {
            owner.onThresholdReached(Direction.DOWNLOAD);
        }
    }
}
