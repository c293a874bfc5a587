package events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the events a job logs while it runs; its report is the JSON list of them.
 */
public class EventRecorder implements EventSink {

    private JSONArray events = new JSONArray();

    @Override
    public synchronized void logEvent(String name, Metric.MetricEntry[] entries, long elapsedMillis) {
        try {
            JSONObject event = new JSONObject().put("name", name).put("time", elapsedMillis);
            for (Metric.MetricEntry entry : entries) {
                event.put(entry.name, entry.value == null ? JSONObject.NULL : entry.value);
            }
            events.put(event);
        } catch (JSONException ignored) {
        }
    }

    /** Starts a new run with no events. */
    public synchronized void clear() {
        events = new JSONArray();
    }

    public synchronized String buildReport() {
        return events.toString();
    }
}
