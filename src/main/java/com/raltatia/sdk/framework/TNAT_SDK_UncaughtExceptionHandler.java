/*
 * Logs each uncaught throwable from an SDK thread at the top of the ERROR range and spends one
 * unit of an error budget kept in TNAT_INTERNAL_Preference. The budget refills to the default
 * daily count once more than ERROR_PERIOD has passed since its timer was last reset. When the
 * count setErrorCount returns is zero or below while the SDK runs, the SDK is fully stopped, and a
 * failed stop is only logged.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * Takes the errors raised inside the SDK. Each spends one of the period's error budget; once the
 * budget is spent the SDK stops.
 */
final class TNAT_SDK_UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "TNAT_SDK_UncaughtExceptionHandler";
    private static final long ERROR_PERIOD = 24 * 60 * 60 * 1000L;
    private static final TNAT_SDK_UncaughtExceptionHandler instance = new TNAT_SDK_UncaughtExceptionHandler();

    private TNAT_SDK_UncaughtExceptionHandler() {}

    static TNAT_SDK_UncaughtExceptionHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.high, TAG, "Error in SDK thread " + thread.getName() + ": " + throwable, null);
        Context context = TNAT_INTERNAL_Globals.getContext();
        long now = System.currentTimeMillis();
        // Example: a timer reset 25 hours ago exceeds the 24-hour period, so the timer moves to
        // now and the count refills before this error is subtracted.
        if (now - TNAT_INTERNAL_Preference.getLastErrorCountTimer(context) > ERROR_PERIOD) {
            TNAT_INTERNAL_Preference.setLastErrorCountTimer(context, now);
            TNAT_INTERNAL_Preference.setErrorCount(context, T_StaticDefaultValues.getDefaultDailyErrorCount());
        }
        int errorsLeft = TNAT_INTERNAL_Preference.setErrorCount(context, TNAT_INTERNAL_Preference.getErrorCount(context) - 1);
        if (errorsLeft <= 0 && TNAT_EXTERNAL_Globals.isRunning()) {
            try {
                TNAT_SDK_Helper.fullStop(false, true);
            } catch (TUException e) {
                TNAT_SDK_Logger.e(TAG, "Stop after error budget failed", e);
            }
        }
    }
}
