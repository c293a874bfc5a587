package ratings;

/**
 * What an app or one of its activities needs to work well: download speed in kbps, latency and
 * jitter in microseconds.
 */
public final class Requirement {
    public final long speed;
    public final long latencyMicros;
    public final long jitterMicros;

    public Requirement(long speed, long latencyMicros, long jitterMicros) {
        this.speed = speed;
        this.latencyMicros = latencyMicros;
        this.jitterMicros = jitterMicros;
    }
}
