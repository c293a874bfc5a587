/*
 * Sets up MapFragment's test screen at the start of a run. It records the active network type in
 * an analytics event, starts the start animation, notifies the progress listener and sets the
 * slider ranges from the summary's awesome and poor thresholds. If a manual test is already
 * running, it rebuilds lastResult from the runner's snapshot and restores the indicators and phase
 * views for the phase reached; otherwise it calls stopTest. In both cases the progress bar ends in
 * indeterminate mode.
 */
package speedtest.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.dispatch.DispatchTask;
import app.tasks.ActiveTaskChecker;
import callbacks.ProgressListener;
import logging.ErrorLogger;
import ratings.PerformanceRating;
import model.SpeedTestResult;
import runner.SpeedTestRunner;
import speedtest.SpeedTestSnapshot;
import app.tools.Analytics;
import util.ViewUtils;

public final class SpeedTestStartRunnable implements Runnable {
    public final MapFragment fragment;

    public void run() {
        fragment.starting.set(false);
        String network = "";
        Analytics analytics = Analytics.INSTANCE;
        try {
            // The label is the active network's type name, such as "WIFI" or "MOBILE". It is
            // "NONE" when there is no active network or the lookup throws a NullPointerException,
            // and empty when no ConnectivityManager is returned.
            ConnectivityManager cm = (ConnectivityManager) this.fragment.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                network = "";
            } else {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    network = activeNetwork.getTypeName();
                } else {
                    network = "NONE";
                }
            }
        } catch (NullPointerException e) {
            ErrorLogger.log(e);
            network = "NONE";
        }

        analytics.trackEvent("speedtest_fragment", "run_speedtest", network);
        this.fragment.getStartAnimator().start();
        ProgressListener progressListener = this.fragment.progressListener;
        if (progressListener != null) {
            progressListener.onTestStarted();
        }

        if (ViewUtils.isFragmentActive(this.fragment)) {
            MapFragment target = this.fragment;
            target.poorSpeed = (int) target.summary.getThreshold(PerformanceRating.POOR).speed;
            target.awesomeSpeed = (int) target.summary.getThreshold(PerformanceRating.AWESOME).speed;
            // The speed slider's range is the gap between the two speed thresholds: poor 50 and
            // awesome 10 give 50 − 10 = 40.
            target.speedSlider.setMaxValue(target.poorSpeed - target.awesomeSpeed);
            target.speedSlider.setMaxAwesomePingValue(target.awesomeSpeed);
            // Latency and jitter thresholds are in microseconds and are truncated to milliseconds:
            // 20,500 µs gives 20.
            target.awesomePing = (int) (target.summary.getThreshold(PerformanceRating.AWESOME).latencyMicros / 1000);
            target.pingSlider.setMaxValue(target.awesomePing);
            target.awesomeJitter = (int) (target.summary.getThreshold(PerformanceRating.AWESOME).jitterMicros / 1000);
            target.jitterSlider.setMaxValue(target.awesomeJitter);
        }

        this.fragment.prepareViews();
        if (ActiveTaskChecker.hasManualRunningTask()) {
            SpeedTestSnapshot snapshot = this.fragment.testRunner.snapshot;
            // Restoring is attempted only when the snapshot is a SpeedTestRunner; any other
            // snapshot stops the test.
            if (snapshot instanceof SpeedTestRunner) {
                this.fragment.lastResult = new SpeedTestResult(snapshot);
                // Resume at the phase the running test has reached
                SpeedTestRunner.TestPhase phase;
                // The furthest phase with a result wins: a download speed of 42 with upload 0
                // resumes at DOWNLOAD, and no speeds at all resume at PING.
                if (((SpeedTestSnapshot) snapshot).getUploadSpeed() > 0) {
                    phase = SpeedTestRunner.TestPhase.UPLOAD;
                } else if (((SpeedTestSnapshot) snapshot).getDownloadSpeed() > 0) {
                    phase = SpeedTestRunner.TestPhase.DOWNLOAD;
                } else {
                    phase = SpeedTestRunner.TestPhase.PING;
                }

                // All three indicators are hidden first, so only the current phase's indicator
                // ends up visible.
                this.fragment.pingIndicator.setAlpha(0.0F);
                this.fragment.downloadIndicator.setAlpha(0.0F);
                this.fragment.uploadIndicator.setAlpha(0.0F);
                if (phase == SpeedTestRunner.TestPhase.PING) {
                    this.fragment.pingIndicator.setAlpha(1.0F);
                } else if (phase == SpeedTestRunner.TestPhase.DOWNLOAD) {
                    this.fragment.downloadIndicator.setAlpha(1.0F);
                } else {
                    this.fragment.uploadIndicator.setAlpha(1.0F);
                }

                this.fragment.resetResults();
                this.fragment.speedSlider.setAlpha(1.0F);
                this.fragment.gaugeView.setAlpha(1.0F);
                // Download shows the finished ping slider and the download view; upload also shows
                // the upload views and the jitter slider. PING shows none of these.
                if (phase == SpeedTestRunner.TestPhase.DOWNLOAD) {
                    this.fragment.handler.post(new DispatchTask(this.fragment, 5));
                    this.fragment.showPhaseViews();
                    this.fragment.pingSlider.setAlpha(1.0F);
                    this.fragment.downloadPhaseView.setAlpha(1.0F);
                } else if (phase == SpeedTestRunner.TestPhase.UPLOAD) {
                    this.fragment.handler.post(new DispatchTask(this.fragment, 5));
                    this.fragment.showPhaseViews();
                    this.fragment.pingSlider.setAlpha(1.0F);
                    this.fragment.downloadPhaseView.setAlpha(1.0F);
                    this.fragment.showUploadViews();
                    this.fragment.resetUploadViews();
                    this.fragment.jitterSlider.setAlpha(1.0F);
                    this.fragment.uploadPhaseView.setAlpha(1.0F);
                }

                // phaseRunnable is scheduled in every restored phase, PING included.
                this.fragment.handler.postDelayed(this.fragment.phaseRunnable, 1034L);
            } else {
                this.fragment.stopTest();
            }
        } else {
            this.fragment.stopTest();
        }

        // The progress bar is reset to the fragment's progress color and left indeterminate,
        // whether the test was restored or stopped.
        this.fragment.progressBar.setAlpha(1.0F);
        this.fragment.progressBar.setColor(this.fragment.progressColor);
        this.fragment.progressBar.setProgress(0);
        this.fragment.progressBar.setIndeterminate(true);
        this.fragment.progressBar.setProgress(2000);
    }

    public SpeedTestStartRunnable(MapFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
