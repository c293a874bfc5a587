/*
 * Runs on the detector's thread. It reads the active network once and reports it as detected.
 * Then, about every 300 ms, it reads it again and reports only when type or subtype differs from
 * the last reported pair, until the thread is interrupted.
 */
package app.network.detect;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util2.AppUtils;
import network.NetworkTypeInfo;

public final class NetworkPollTask implements Runnable {

    public final ContinuousNetworkDetector detector;

    public NetworkPollTask(ContinuousNetworkDetector continuousNetworkDetector) {
        this.detector = continuousNetworkDetector;
    }

    @Override
    public final void run() {
        NetworkInfo currentNetwork = null;
        // The pair (-1, -1) means no reading. It is used when polling is disabled, when the
        // manager is null, or when no network is active.
        NetworkTypeInfo current = new NetworkTypeInfo(-1, -1);

        ContinuousNetworkDetector detector = this.detector;

        ConnectivityProbe probe = detector.probe;
        if (probe.settings.isEnabled() && probe.connectivityManager != null) {
            currentNetwork = probe.connectivityManager.getActiveNetworkInfo();
        }
        
        if (currentNetwork != null) {
            current = new NetworkTypeInfo(currentNetwork.getType(), currentNetwork.getSubtype());
        }

        NetworkChangeListener listener = this.detector.listener;
        if (listener != null) {
            listener.onNetworkDetected(current);
        }
        while (!Thread.currentThread().isInterrupted()) {
            // Probe and listener are re-read from the detector on each pass, so replacing
            // detector.listener takes effect at the next change.
            probe = this.detector.probe;
            NetworkInfo networkInfo = null;
            if (probe.settings.isEnabled() && probe.connectivityManager != null) {
                networkInfo = probe.connectivityManager.getActiveNetworkInfo();
            }

            NetworkTypeInfo nextInfo = new NetworkTypeInfo(-1, -1);
            if (networkInfo != null) {
                nextInfo = new NetworkTypeInfo(networkInfo.getType(), networkInfo.getSubtype());
            }

            // Example: losing the active network turns the pair into (-1, -1), which is reported
            // once. Later passes with the same pair report nothing until it moves again.
            boolean changed = current.type != nextInfo.type || current.subtype != nextInfo.subtype;
            if (changed) {
                NetworkChangeListener listener2 = this.detector.listener;
                if (listener2 != null) {
                    listener2.onNetworkChanged(nextInfo);
                }
                current = nextInfo;
            }
            AppUtils.sleepQuietly(300L);
        }
    }
}
