package events;

/**
 * An event sink that also logs errors and gives the report of what it was told.
 */
public interface Reporter extends EventSink {
    void logError(Exception e, long elapsedMillis);

    String buildReport();
}
