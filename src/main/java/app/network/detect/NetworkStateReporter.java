/*
 * Turns network type readings into logged events. Both callbacks share reportEvent, which sends a
 * two-entry array of type and subtype to the event sink, stamped with the elapsed time that the
 * subclass supplies.
 */
package app.network.detect;

import events.EventSink;
import events.Metric.MetricEntry;
import network.NetworkTypeInfo;

public abstract class NetworkStateReporter implements NetworkChangeListener {

    public final EventSink eventSink;

    public abstract long getElapsedMillis();

    public NetworkStateReporter(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public final void onNetworkDetected(NetworkTypeInfo networkTypeInfo) {
        reportEvent("NETWORK_DETECTED", networkTypeInfo);
    }

    /**
     * Unlike onNetworkDetected this method is not final, so a subclass may change how changes are
     * reported.
     */
    @Override
    public void onNetworkChanged(NetworkTypeInfo networkTypeInfo) {
        reportEvent("NETWORK_CHANGED", networkTypeInfo);
    }

    public final void reportEvent(String eventName, NetworkTypeInfo networkTypeInfo) {
        MetricEntry[] entryArr = new MetricEntry[2];

        int i = networkTypeInfo.type;

        entryArr[0] = new MetricEntry(
            i,
            "TYPE"
        );

        entryArr[1] = new MetricEntry(
            networkTypeInfo.subtype,
            "SUBTYPE"
        );

        long elapsedMillis = getElapsedMillis();

        this.eventSink.logEvent(eventName, entryArr, elapsedMillis);
    }

}
