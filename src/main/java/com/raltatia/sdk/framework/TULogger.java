/*
 * Log sink that receives TNAT_SDK_Logger's calls, plus conclude and export steps.
 */
package com.raltatia.sdk.framework;

interface TULogger {
    void log(int code, String tag, String message, Exception e);

    void concludeLogs();

    void exportAndClearLogs();
}
