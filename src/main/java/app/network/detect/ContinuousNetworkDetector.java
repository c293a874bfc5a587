/*
 * Owns at most one background polling thread that runs NetworkPollTask and reports network type
 * changes to the listener.
 */
package app.network.detect;

public final class ContinuousNetworkDetector {
    public NetworkChangeListener listener;
    public final ConnectivityProbe probe;
    public Thread thread;

    public ContinuousNetworkDetector(ConnectivityProbe connectivityProbe, NetworkStateReporter networkStateReporter) {
        this.probe = connectivityProbe;
        this.listener = networkStateReporter;
    }

    public final void stop() {

        boolean threadIsAlive = this.thread != null && this.thread.isAlive();
        if (threadIsAlive) {
            this.thread.interrupt();
        }
    }

    public final void start() {

        // A new thread is created when there is none, the old one has ended, or it was already
        // interrupted. This lets start after stop begin fresh polling.
        boolean isAlive = this.thread != null 
                && this.thread.isAlive() 
                && !this.thread.isInterrupted();
        if (!isAlive) {
            this.thread = new Thread(new NetworkPollTask(this));
            this.thread.setName("CONTINUOUS_NETWORK_DETECTOR_THREAD");
            this.thread.start();
        }
    }
}
