/*
 * Keeps the latest connection change in a static field, pushes its state to TNAT_INTERNAL_Globals
 * as the last connection type, and logs each change.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * Records connection changes reported by the telephony listeners.
 */
final class TUConnectivityReceiver {
    private static TUConnection_Result_Container lastConnectionChange = null;

    private TUConnectivityReceiver() {}

    static TUConnection_Result_Container insertCurrentConnectionDataToObject(Context context, long timeStamp, TUConnectivityState connectivityState) {
        // Only wraps the given values; nothing is read from the system here.
        return new TUConnection_Result_Container(timeStamp, connectivityState);
    }

    static void checkConnectivityState(Context context, TUConnection_Result_Container connectionChange) {
        TNAT_INTERNAL_Globals.setLastConnType(connectionChange.connectivityState);
        // Overwritten on every call, so getLastConnectionChange returns null until the first
        // change is recorded.
        lastConnectionChange = connectionChange;
        TNAT_SDK_Logger.i("TUConnectivityReceiver", "Connection change: " + connectionChange.connectivityState);
    }

    static TUConnection_Result_Container getLastConnectionChange() {
        return lastConnectionChange;
    }
}
