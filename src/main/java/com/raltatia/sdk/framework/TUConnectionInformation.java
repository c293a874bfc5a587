/*
 * Queries ConnectivityManager and TelephonyManager for the active connection type and the SIM's
 * operator codes, name, carrier ids and group id level 1. No getter throws. A missing manager, too
 * low an API level or a missing permission gives a not-performed code from T_StaticDefaultValues.
 * A query that ran but returned nothing usable gives an error code instead.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Reads the connection type and the SIM's identity from the system.
 */
final class TUConnectionInformation {
    private TUConnectionInformation() {}

    static TUConnectivityState getConnectivityState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as NONE; connected
            // networks other than Wi-Fi or mobile map to UNKNOWN.
            if (info == null || !info.isConnected()) {
                return TUConnectivityState.NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return TUConnectivityState.WIFI;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? TUConnectivityState.MOBILE : TUConnectivityState.UNKNOWN;
        } catch (Exception e) {
            return TUConnectivityState.UNKNOWN;
        }
    }

    static String[] getSIMMCCandMNC(Context context, TelephonyManager telephonyManager) {
        String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
        // The operator string is the MCC followed by the MNC; with three characters or fewer there
        // is no MNC part, so both slots get the error code.
        if (operator == null || operator.length() <= 3) {
            return new String[]{T_StaticDefaultValues.getDefaultErrorCodeString(), T_StaticDefaultValues.getDefaultErrorCodeString()};
        }
        // Example: "310260" splits into MCC "310" and MNC "260"; the MNC keeps whatever length
        // follows the first three characters.
        return new String[]{operator.substring(0, 3), operator.substring(3)};
    }

    static String getSIMServiceProvider(TelephonyManager telephonyManager) {
        String name = telephonyManager == null ? null : telephonyManager.getSimOperatorName();
        return (name == null || name.isEmpty()) ? T_StaticDefaultValues.getDefaultErrorCodeString() : name;
    }

    /**
     * Carrier ids exist from minSdk on (28 for the carrier id, 29 for the specific one).
     */
    @SuppressLint("NewApi")
    static int getCarrierId(TelephonyManager telephonyManager, boolean specific, int minSdk) {
        // Below minSdk the platform method does not exist, so the call is skipped and the
        // not-performed code is returned.
        if (telephonyManager == null || Build.VERSION.SDK_INT < minSdk) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        }
        return specific ? telephonyManager.getSimSpecificCarrierId() : telephonyManager.getSimCarrierId();
    }

    @SuppressLint("NewApi")
    static String getSpecificCarrierName(TelephonyManager telephonyManager) {
        if (telephonyManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        CharSequence name = telephonyManager.getSimSpecificCarrierIdName();
        // A null name becomes the error code, which keeps it apart from the not-performed string
        // of a skipped query.
        return name == null ? T_StaticDefaultValues.getDefaultErrorCodeString() : name.toString();
    }

    @SuppressLint("MissingPermission")
    static String getGroupIdLevel1(TelephonyManager telephonyManager, boolean hasReadPhonePermission) {
        if (telephonyManager == null || !hasReadPhonePermission) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        try {
            // Any exception from the platform call becomes the error code, separate from the
            // not-performed result of a skipped call.
            return getValidGroupIdLevel1(telephonyManager.getGroupIdLevel1());
        } catch (Exception e) {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
    }

    static String getValidGroupIdLevel1(String groupIdLevel1) {
        return (groupIdLevel1 == null || groupIdLevel1.isEmpty()) ? T_StaticDefaultValues.getDefaultErrorCodeString() : groupIdLevel1;
    }
}
