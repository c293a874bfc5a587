/*
 * Reads and writes SDK settings in the private TUConfiguration shared-preference file, both the
 * install time and arbitrary string keys, and reports whether the device has more than one modem
 * or phone slot.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The SDK's configuration values kept in the TUConfiguration preference file.
 */
final class TUConfiguration {
    private static final String PREFERENCE_FILE = "TUConfiguration";
    private static final String SDK_INSTALL_TIME = "sdkInstallTime";

    private TUConfiguration() {}

    static long getSDKInstallTime(Context context) {
        // Returns 0 when no install time has been stored yet.
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).getLong(SDK_INSTALL_TIME, 0);
    }

    static void setSDKInstallTime(Context context, long installTime) {
        // commit writes synchronously, so the value is on disk when this returns.
        context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit().putLong(SDK_INSTALL_TIME, installTime).commit();
    }

    static String getValueFromPreferenceKey(Context context, String key) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    static void setValueForPreferenceKey(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    static boolean isMultiSimActive(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        // From API 30 (R) getActiveModemCount is used and older releases fall back to
        // getPhoneCount; either way a count above one means multi-SIM.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? telephonyManager.getActiveModemCount() > 1 : telephonyManager.getPhoneCount() > 1;
    }
}
