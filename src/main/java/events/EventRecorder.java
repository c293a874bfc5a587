package events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the events a job logs while it runs; its report is the JSON list of them.
 */
public class EventRecorder implements Reporter {

    private JSONArray events = new JSONArray();

    @Override
    public synchronized void logEvent(String name, Metric.MetricEntry[] entries, long elapsedMillis) {
        try {
            JSONObject event = new JSONObject().put("name", name).put("time", elapsedMillis);
            if (entries != null) {
                for (Metric.MetricEntry entry : entries) {
                    event.put(entry.name, entry.value == null ? JSONObject.NULL : entry.value);
                }
            }
            events.put(event);
        } catch (JSONException ignored) {
        }
    }

    /** An error is kept as an ERROR event with the exception. */
    @Override
    public void logError(Exception e, long elapsedMillis) {
        logEvent("ERROR", new Metric.MetricEntry[] {new Metric.MetricEntry(e.toString(), "EXCEPTION")}, elapsedMillis);
    }

    /** Starts a new run with no events. */
    public synchronized void clear() {
        events = new JSONArray();
    }

    @Override
    public synchronized String buildReport() {
        return events.toString();
    }
}
