/*
 * Abstract telephony facade that hands out one process-wide instance, chosen once by API level
 * among the Compat31, Compat28, Compat24 and Compat17 subclasses. Subclasses supply the network
 * type, service, signal and call state, and listener control. They share the context,
 * TelephonyManager and subscription id fields declared here.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Base of the TUTelephonyManagerCompat chain; getInstance picks the one for the device's API level.
 */
abstract class TUTelephonyManager {
    private static TUTelephonyManager instance;

    /**
     * Read from TNAT_INTERNAL_Globals when the instance is built, so a later change to that
     * context is not seen here.
     */
    protected Context context = TNAT_INTERNAL_Globals.getContext();
    protected TelephonyManager telephonyManager = null;
    protected int subId = -1;

    static synchronized TUTelephonyManager getInstance() {
        // Created lazily under the class lock and never replaced, so the API check runs once per
        // process.
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                instance = new TUTelephonyManagerCompat31();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                instance = new TUTelephonyManagerCompat28();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                instance = new TUTelephonyManagerCompat24();
            } else {
                instance = new TUTelephonyManagerCompat17();
            }
        }
        return instance;
    }

    abstract TUConnectionTechnology getActualNetworkType();

    abstract int getCallState();

    abstract TUEnums.DisplayedNetwork getDisplayNetworkType();

    abstract TUEnums.NR_STATE getNrState();

    abstract ServiceState getServiceState();

    abstract TUServiceStateData getServiceStateData();

    abstract SignalStrength getSignalStrength(long timeStamp);

    abstract TelephonyManager getTelephonyManager() throws TUTelephonyManagerException;

    abstract void resetServiceState();

    abstract void startListeners();

    abstract void stopListeners();

    abstract void updateListenersOnAppState();

    abstract boolean updateSubscriptionId(int currentSubId);
}
