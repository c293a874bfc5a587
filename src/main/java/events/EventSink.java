package events;

/**
 * Receives named events, each with its metric entries and the elapsed time it was taken at.
 */
public interface EventSink {
    void logEvent(String name, Metric.MetricEntry[] entries, long elapsedMillis);
}
