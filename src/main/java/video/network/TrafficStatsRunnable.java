package video.network;

/** Runs a traffic stats detector's sampling on its thread. */
public final class TrafficStatsRunnable implements Runnable {

    private final TrafficStatsDetector detector;

    public TrafficStatsRunnable(TrafficStatsDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        detector.sample();
    }
}
