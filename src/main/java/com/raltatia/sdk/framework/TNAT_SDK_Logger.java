/*
 * Routes each SDK log call through log, which maps the code's level to an Android priority, prints
 * it to logcat with any stack trace appended, then forwards the same call to the logger set by
 * setLogger, if any.
 */
package com.raltatia.sdk.framework;

import android.util.Log;

/**
 * The SDK's log facade: writes to the console and to the logger set up at the SDK's start.
 */
final class TNAT_SDK_Logger {
    private static boolean isPreferenceError = false;
    private static TULogger logger = null;

    private TNAT_SDK_Logger() {}

    static void setLogger(TULogger sdkLogger) {
        logger = sdkLogger;
    }

    static void setIsPreferenceError(boolean preferenceError) {
        isPreferenceError = preferenceError;
    }

    static void i(String tag, String message) {
        log(TUBaseLogCode.INFO.low, tag, message, null);
    }

    static void e(String tag, String message, Exception e) {
        log(TUBaseLogCode.ERROR.low, tag, message, e);
    }

    static void e(String tag, String message, String detail) {
        log(TUBaseLogCode.ERROR.low, tag, message + ": " + detail, null);
    }

    static void log(int code, String tag, String message, Exception e) {
        // Example: code 350 lies in WARNING's range and prints as Log.WARN, while a DEBUG code
        // such as 150 falls through to Log.INFO.
        int priority = TUBaseLogCode.isError(code) ? Log.ERROR : TUBaseLogCode.isWarning(code) ? Log.WARN : Log.INFO;
        Log.println(priority, tag, e == null ? message : message + "\n" + Log.getStackTraceString(e));
        // The field is read into a local once, so a setLogger(null) between the check and the call
        // cannot cause a NullPointerException.
        TULogger current = logger;
        if (current != null) {
            current.log(code, tag, message, e);
        }
    }
}
