/*
 * Turns ServiceStateCallback events into logged metric events. Display info callbacks go through
 * reportDisplayInfo and service state callbacks through reportServiceState. Each builds a
 * fixed-size MetricEntry array and sends it to the event sink with the elapsed time from the
 * subclass, and the event name separates first readings from changes.
 */
package app.network.detect;

import android.annotation.SuppressLint;
import android.telephony.TelephonyDisplayInfo;

import events.EventSink;
import events.Metric.MetricEntry;

public abstract class TelephonyStateReporter implements ServiceStateCallback {

    public final EventSink eventSink;

    /**
     * Every callback here is final, so a subclass can only supply the time source through
     * getElapsedMillis.
     */
    public TelephonyStateReporter(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public final void onDisplayInfoDetected2(
        TelephonyDisplayInfo telephonyDisplayInfo
    ) {
        StringBuilder sb = 
            new StringBuilder("onDisplayInfoDetected() called with: telephonyDisplayInfo = [");
         sb.append(telephonyDisplayInfo);
         sb.append("]");
        
        reportDisplayInfo(
            "DISPLAY_INFO_DETECTED", 
            telephonyDisplayInfo
        );
    }

    @Override
    public final void onServiceStateChanged(
        InternalServiceState internalServiceState
    ) {
        internalServiceState.toString();
        
        reportServiceState(
            "SERVICE_STATE_CHANGED", 
            internalServiceState
        );
    }

    @Override
    public final void onServiceStateDetected(
        InternalServiceState internalServiceState
    ) {
        internalServiceState.toString();
        
        reportServiceState(
            "SERVICE_STATE_DETECTED", 
            internalServiceState
        );
    }

    /**
     * The TelephonyDisplayInfo getters need a newer API level. Display info arrives only when the
     * starter registered LISTEN_DISPLAY_INFO_CHANGED, which it does on its S and R paths.
     */
    @SuppressLint({"NewApi"})
    public final void reportDisplayInfo(
        String eventName, 
        TelephonyDisplayInfo telephonyDisplayInfo
    ) {
        // Slots are filled out of order, but positions are fixed: index 0 is the network type and
        // index 1 the override type.
        MetricEntry[] entryArr = new MetricEntry[2];

        int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();

        entryArr[1] = new MetricEntry(
            overrideNetworkType, 
            "OVERRIDE_NETWORK_TYPE"
        );

        int networkType = telephonyDisplayInfo.getNetworkType();

        entryArr[0] = new MetricEntry(
            networkType, 
            "NETWORK_TYPE"
        );
        
        this.eventSink.logEvent(eventName, entryArr, getElapsedMillis());
    }

    public final void reportServiceState(
        String eventName, 
        InternalServiceState internalServiceState
    ) {
        // Holds five entries in InternalServiceState's constructor order, state first. The four NR
        // values may be null and are passed to MetricEntry as they are.
        MetricEntry[] entryArr = new MetricEntry[5];

        int state = internalServiceState.state;

        entryArr[0] = new MetricEntry(
            state, 
            "STATE"
        );

        Integer nrStatus = internalServiceState.nrStatus;

        entryArr[1] = new MetricEntry(
            nrStatus, 
            "NR_STATUS"
        );
        
        Integer nrBearer = internalServiceState.nrBearer;

        entryArr[2] = new MetricEntry(
            nrBearer, 
            "NR_BEARER"
        );
        
        Integer nrState = internalServiceState.nrState;

        entryArr[3] = new MetricEntry(
            nrState, 
            "NR_STATE"
        );

        Integer nrFrequencyRange = internalServiceState.nrFrequencyRange;

        entryArr[4] = new MetricEntry(
            nrFrequencyRange, 
            "NR_FREQUENCY_RANGE"
        );

        this.eventSink.logEvent(eventName, entryArr, getElapsedMillis());
    }

    /**
     * Supplies the time stamp for each logged event. Both report methods call it once, after
     * building their entries.
     */
    public abstract long getElapsedMillis();

    @Override
    public final void onDisplayInfoChanged(
        TelephonyDisplayInfo telephonyDisplayInfo
    ) {
        StringBuilder sb =
            new StringBuilder("onDisplayInfoChanged() called with: telephonyDisplayInfo = [");
        sb.append(telephonyDisplayInfo);
        sb.append("]");
        
        reportDisplayInfo(
            "DISPLAY_INFO_CHANGED",
            telephonyDisplayInfo
        );
    }

}
