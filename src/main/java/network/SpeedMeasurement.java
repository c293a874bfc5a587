/*
 * Coordinates a download speed test: it holds the services, detectors and reporter that its worker
 * threads share. Workers call onDataReceived for each chunk, which marks the transfer start,
 * counts bytes and publishes samples; scheduleNext queues finishTask once, and finish stops the
 * detectors and returns the built report. Event times are measured from startTimeMillis.
 */
package network;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.gms.internal.measurement.HttpConnectionFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import app.network.detect.CellServiceStateDetector;
import app.network.detect.ContinuousNetworkDetector;
import app.network.detect.ServiceStateDetector;

import events.EventRecorder;
import events.Metric;
import events.Reporter;

import measurement.FinishTask;
import measurement.SpeedTest;

import app.device.ApplicationInfo2;
import settings.IpResolver;

import app.speedtest.SpeedTestConfig;

import app.state.ConnectionStateFlags;

import transfer.TrafficStatTagger;

public final class SpeedMeasurement extends SpeedTest {

    public final TelephonyManager telephonyManager;

    public final ConnectionStateFlags dataSource;


    public final ContinuousNetworkDetector listener;

    public final ServiceStateDetector monitor;

    public final Reporter reporter;

    public final IpResolver ipResolver;

    public final Context context;

    public final TrafficStatTagger stateLock;

    public final AtomicBoolean thresholdReached = new AtomicBoolean(false);

    public final ApplicationInfo2 configSource;

    public HttpConnectionFactory connectionFactory;

    /**
     * Stays 0 until set elsewhere; until then event times are raw elapsedRealtime values.
     */
    public long startTimeMillis = 0;

    public SpeedMeasurement(
            final Context context,
            final TelephonyManager telephonyManager,
            final ConnectionStateFlags dataSource,
            final long samplingInterval,
            final int threadLimit,
            final SpeedTestConfig configuration,
            final EventRecorder reporter,
            final ContinuousNetworkDetector listener,
            final CellServiceStateDetector monitor,
            final IpResolver ipResolver,
            final TrafficStatTagger stateLock,
            final ApplicationInfo2 configSource) {
        super(samplingInterval, threadLimit, configuration);

        this.context = context;
        this.telephonyManager = telephonyManager;
        this.dataSource = dataSource;
        this.reporter = reporter;
        this.listener = listener;
        this.monitor = monitor;
        this.ipResolver = ipResolver;
        this.stateLock = stateLock;

        // The finish task is bound to the download direction, matching DownloadTask.
        this.finishTask = new FinishTask(this, Direction.DOWNLOAD);

        this.configSource = configSource;
    }

    public static void onDataReceived(final SpeedMeasurement owner, final int n) {
        boolean hasThresholds;
        synchronized (owner) {
            // The lock is held only to read whether thresholds are empty; with none, no data is
            // recorded.
            hasThresholds = !owner.thresholds.isEmpty();
        }
        if (hasThresholds && !owner.stopped) {
            final long curtime = SystemClock.elapsedRealtime();
            // Only the first chunk of the measurement reaches this branch: connect at 1000 ms and
            // first data at 1250 ms give a time to first byte of 250 ms. That chunk's bytes are
            // not added.
            if (!owner.transferStarted.getAndSet(true)) {
                long duration = curtime - owner.connectStartTime;
                owner.result.timeToFirstByte = duration;
                owner.transferStartTime = curtime;
                if (owner.progressListener != null) {
                    owner.progressListener.onTransferStarted(owner.result);
                }
                owner.reportEvent("DATA_TRANSFER_STARTED", null);
                // The first data arriving queues the finish task, unless a worker has already done
                // so.
                owner.scheduleNext();
            } else {
                owner.addBytes(n);
                // Samples are rate-limited to one per more than 30 ms: after a sample at 5000, a
                // chunk at 5020 only adds bytes, and one at 5031 records a sample.
                if (!owner.stopped && curtime > (owner.lastSampleTime() + 30)) {
                    owner.setLastSampleTime(curtime);
                    owner.result.recordDuration(curtime - owner.transferStartTime);
                    owner.result.recordBytes(owner.bytesTransferred);
                    owner.publishProgress();
                }
            }
        }
    }

    @Override
    public String finish() {
        // Either detector may be null, and each is stopped only if present.
        if (listener != null) {
            listener.stop();
        }
        if (monitor != null) {
            monitor.stop();
        }
        reportEvent("STOP", null);
        // STOP is logged before the report is built, so the report includes it.
        return reporter.buildReport();
    }

    public void reportEvent(final String message, final Metric.MetricEntry[] metrics) {
        final long elapsedTime = SystemClock.elapsedRealtime() - startTimeMillis;
        reporter.logEvent(message, metrics, elapsedTime);
    }

    public void scheduleNext() {
        // finishScheduled makes this idempotent: whichever of the first-data path or an exiting
        // worker calls first schedules the task, and later calls do nothing.
        if (!finishScheduled.getAndSet(true)) {
            timer.schedule(finishTask, finishDelayMillis);
        }
    }
}
