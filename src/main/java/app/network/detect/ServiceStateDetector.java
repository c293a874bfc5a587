/*
 * Listens to telephony service state and display info on a dedicated handler thread and turns them
 * into deduplicated callbacks. start2 resets the first-reading flags, starts the thread and posts
 * a starter that registers the phone state listener. stop posts a stopper that unregisters the
 * listener and quits the thread. For each kind of event, the first reading goes to the detected
 * callback, and later readings go to the changed callback only when they differ from the stored
 * value.
 */
package app.network.detect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.common.measurements.base.CellMeasurement;

import app.device.ApplicationInfo2;
import app.device.DeviceSdk;
import permission.api.PermissionChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ServiceStateDetector {

    public final PermissionChecker preferences;
    public final ApplicationInfo2 cellConfig;
    public final DeviceSdk signalSettings;

    public final TelephonyManager telephonyManager;

    public PhoneStateListener phoneListener;
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Holds the last reported snapshot. It is written only by the listener, and equals against it
     * decides whether a new snapshot counts as a change.
     */
    public InternalServiceState serviceState;
    public TelephonyDisplayInfo displayInfo;
    public ServiceStateCallback callback;

    /**
     * Both flags start true, so the first event after start2 takes the detected path. Because
     * getAndSet(false) consumes the flag, only one event per run can take that path.
     */
    public final AtomicBoolean serviceStateFirst = new AtomicBoolean(true);
    public final AtomicBoolean displayInfoFirst = new AtomicBoolean(true);

    public static final class DetectorPhoneStateListener extends PhoneStateListener {

        public final ServiceStateDetector detector;

        public DetectorPhoneStateListener(ServiceStateDetector serviceStateDetector) {
            this.detector = serviceStateDetector;
        }

        @Override
        @SuppressLint({"MissingPermission"})
        public final void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            StringBuilder sb =
                new StringBuilder("onDisplayInfoChanged() called with: telephonyDisplayInfo = [");
            sb.append(telephonyDisplayInfo);
            sb.append("]");

            ServiceStateDetector detector = this.detector;

            super.onDisplayInfoChanged(telephonyDisplayInfo);
            
            // By the time the else branch runs, displayInfo has been set by the first call, so
            // equals is called on a stored value. The stored value is written before the callback
            // is invoked.
            boolean first = 
                detector.displayInfoFirst.getAndSet(false);
            
            if (first) {
                detector.displayInfo = telephonyDisplayInfo;
                ServiceStateCallback callback = detector.callback;
                if (callback != null) {
                    callback.onDisplayInfoDetected2(telephonyDisplayInfo);
                }
            } else if (
                !detector.displayInfo.equals(telephonyDisplayInfo)
            ) {
                detector.displayInfo = telephonyDisplayInfo;
                ServiceStateCallback callback = 
                    detector.callback;
                if (callback != null) {
                    callback.onDisplayInfoChanged(telephonyDisplayInfo);
                }
            }
        }

        @Override
        public final void onServiceStateChanged(ServiceState serviceState) {
            StringBuilder sb =
                new StringBuilder("onServiceStateChanged() called with: serviceState = [");
            sb.append(serviceState);
            sb.append("]");

            // This cast makes the listener work only for CellServiceStateDetector instances; any
            // other subclass would throw ClassCastException here.
            CellServiceStateDetector cellDetector =
                (CellServiceStateDetector) detector;

            super.onServiceStateChanged(serviceState);

            CellMeasurement cellMeasurement = null;
            ArrayList<CellMeasurement> list = cellDetector.measurements;

            Iterator<CellMeasurement> iterator = list.iterator();

            // Keeps the measurement whose state string is the longest
            String string = "";
            // Every measurement receives the update before selection, so all of them stay current
            // even though only one feeds the snapshot.
            while (iterator.hasNext()) {
                CellMeasurement next = iterator.next();
                
                next.updateServiceState(serviceState, cellDetector.measurementType);

                String stateString = next.getStateString();

                // The first measurement is always taken because string starts empty. A later one
                // replaces it only with a strictly longer state string, or while the kept string
                // is still empty. Example: lengths 5, 9 and 9 select the second measurement.
                boolean check = string.isEmpty() || stateString.length() > string.length();
                if (check) {
                    cellMeasurement = next;
                    string = stateString;
                }
            }

            int serviceState2 = serviceState.getState();
            // cellMeasurement is non-null here because the CellServiceStateDetector constructor
            // always adds the primary measurement to the list.
            Integer nrStatus = cellMeasurement.getNrStatus();
            Integer nrBearer = cellMeasurement.getNrBearer();
            Integer nrState = cellMeasurement.getNrState();
            Integer nrFrequencyRange = cellMeasurement.getNrFrequencyRange();

            InternalServiceState serviceState3 =
                new InternalServiceState(serviceState2, nrStatus, nrBearer, nrState, nrFrequencyRange);

            serviceState.toString();

            // Uses the same first-or-changed scheme as display info. The snapshot is stored before
            // the callback, so a callback reading detector.serviceState sees the new value.
            boolean first = cellDetector.serviceStateFirst.getAndSet(false);
            if (first) {
                cellDetector.serviceState = serviceState3;
                ServiceStateCallback callback = cellDetector.callback;
                if (callback != null) {
                    callback.onServiceStateDetected(serviceState3);
                }
            } else if (
                !cellDetector.serviceState.equals(serviceState3)
            ) {
                cellDetector.serviceState = serviceState3;
                ServiceStateCallback callback = cellDetector.callback;
                if (callback != null) {
                    callback.onServiceStateChanged(serviceState3);
                }
            }
        }
    }

    public ServiceStateDetector(
        TelephonyManager telephonyManager, 
        DeviceSdk deviceSdk, 
        PermissionChecker permissionChecker, 
        ApplicationInfo2 appInfo
    ) {
        this.telephonyManager = telephonyManager;
        this.signalSettings = deviceSdk;
        this.preferences = permissionChecker;
        this.cellConfig = appInfo;
    }

    public final void start2(Context context) {
        StringBuilder sb =
            new StringBuilder("start() called with: context = [");
        sb.append(context);
        sb.append("]");

        // Resetting both flags makes a restart report its next readings as detected, instead of
        // comparing them with values from the previous run.
        this.serviceStateFirst.set(true);
        this.displayInfoFirst.set(true);
        this.handlerThread =
            new HandlerThread("service-state-detector");
        this.handlerThread.start();

        // The handler is bound to the new thread's looper, so the starter and stopper run there in
        // post order. The listener is created inside the starter on this thread.
        Handler handler = new Handler(this.handlerThread.getLooper());
        this.handler = handler;

        ServiceStateListenStarter run = new ServiceStateListenStarter(this, this.telephonyManager);
        this.handler.post(run);
    }

    public final void stop() {
        // Despite its name, isAlive is true when there is nothing to stop: start2 never ran, or
        // the thread has ended. Otherwise the stopper is queued behind any pending starter.
        boolean isAlive = this.handler == null || !this.handlerThread.isAlive();
        if (!isAlive) {
            TelephonyManager telephonyManager = this.telephonyManager;
            Handler handler = this.handler;

            ServiceStateListenStopper run = new ServiceStateListenStopper(this, telephonyManager);
            handler.post(run);
        }
    }
}
