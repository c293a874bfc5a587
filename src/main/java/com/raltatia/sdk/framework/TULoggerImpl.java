/*
 * Appends a timestamped line per log call to the log file from TULoggerConfig. On conclude it
 * rewrites a device-info file with the SDK, database and GPS versions, the device model and the
 * API level. Export concludes first, then uploads the log and then the info file, and deletes both
 * only if both uploads succeed. All three entry points are synchronized on the instance, so writes
 * and exports do not interleave.
 */
package com.raltatia.sdk.framework;

import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes the SDK's log lines to <name>.tlog, the device info to <name>.tdinfo, and uploads both
 * to the export endpoint when asked to export.
 */
class TULoggerImpl implements TULogger {
    private static final String PENDING_EXPORT_LOGS = "sharedPreferencePendingExportLogs";
    static boolean isConsoleLoggingTurnedOn = false;

    private final TULoggerConfig configuration;

    TULoggerImpl(TULoggerConfig configuration) {
        this.configuration = configuration;
    }

    @Override
    public synchronized void log(int code, String tag, String message, Exception e) {
        // Example line: "<millis> 402 Tag: text (java.io.IOException: x)"; the part in parentheses
        // appears only when an exception is given.
        String line = System.currentTimeMillis() + " " + code + " " + tag + ": " + message
                + (e == null ? "" : " (" + e + ")") + "\n";
        write(configuration.getMainLogFile(), line, true);
    }

    @Override
    public synchronized void concludeLogs() {
        String info = "sdkVer=" + configuration.getSdkVer() + "\ndbVer=" + configuration.getDbVer()
                + "\ngpsVer=" + configuration.getGPSVersion() + "\ndevice=" + Build.MANUFACTURER + " " + Build.MODEL
                + "\nandroid=" + Build.VERSION.SDK_INT + "\n";
        write(configuration.getMainDeviceInfoFile(), info, false);
    }

    /**
     * Uploads the log and the device info; they are deleted only once both went through,
     * otherwise the export stays pending.
     */
    @Override
    public synchronized void exportAndClearLogs() {
        File logFile = configuration.getMainLogFile();
        // With no log file there is nothing to export, and the pending-export value is left as it
        // was.
        if (!logFile.exists()) {
            return;
        }
        concludeLogs();
        File infoFile = configuration.getMainDeviceInfoFile();
        // && short-circuits, so the info file is not sent when the log upload fails.
        boolean exported = TUUploadFile.uploadFile(configuration.getContext(), configuration.getDeploymentKey(), logFile.getName(), logFile, true)
                && TUUploadFile.uploadFile(configuration.getContext(), configuration.getDeploymentKey(), infoFile.getName(), infoFile, true);
        if (exported) {
            logFile.delete();
            infoFile.delete();
        }
        // "true" means the files still await export; "false" means both uploads went through.
        TUConfiguration.setValueForPreferenceKey(configuration.getContext(), PENDING_EXPORT_LOGS, String.valueOf(!exported));
    }

    private static void write(File file, String text, boolean append) {
        Writer writer = null;
        try {
            // The parent directory is created first because FileWriter fails when it is missing.
            file.getParentFile().mkdirs();
            writer = new FileWriter(file, append);
            writer.write(text);
        } catch (IOException e) {
            // Logging must never fail the caller.
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(writer);
        }
    }
}
