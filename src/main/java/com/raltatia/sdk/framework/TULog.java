package com.raltatia.sdk.framework;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a utilitiesLog class for data collection. One has to make sure that a logger instance is created
 * before using any other functions like logging etc. Once a logger is created, one can access it in the following way:
 *   TULog.getLogger(SDKReportingName);
 * Once the operation is complete, one may either export or clear the logs. This can be done using:
 *   TULog.exportAndClearLogs();
 * TULog will make sure that the right logger is referenced with right loggerConfiguration.
 */

// NOTE: This class initialises "manually" through init(); without a configuration
// the methods working on the configured logger do nothing.
final class TULog {
    //Fields
    private static TULoggerConfig configuration = null;

    /**
     * One logger per sdkReportingName. It stays for the life of the process unless resetLogger()
     * clears the map.
     */
    private static final Map<String, TULogger> theLoggers = new HashMap<String,TULogger>();
    private static TULoggerListener loggerListener = null;

    /**
     *    Concludes the logs of the configured logger.
     */
    public static void concludeLogs() {
        // Does nothing until init() has stored a configuration.
        if (configuration != null) {
            final TULogger logger = getLogger(configuration.getSdkReportingName());
            if (logger != null) {
                logger.concludeLogs();
            }
        }
    }

    /**
     *      This method triggers an attempt to export and then clear the current logs.
     */
    public static void exportAndClearLogs() {
        if (configuration != null) {
            final TULogger logger = getLogger(configuration.getSdkReportingName());
            if (logger != null) {
                logger.exportAndClearLogs();
            }
        }
    }

    /**
     * This function returns the Logger instance stored for the passed sdkReportingName in theLoggers map
     * @param sdkReportingName The name of sdk that uses the logger. The same name that was used in the LoggerConfig is the same name to be passed here to obtain the intended Logger instance.
     * @return The stored Logger instance, or null if the name is null or empty
     */
    public static TULogger getLogger(final String sdkReportingName) {
        // Null or empty names are never looked up and always give null.
        if ((sdkReportingName == null) || (sdkReportingName.isEmpty())) {
            return null;
        }

        return theLoggers.get(sdkReportingName);
    }

    /**
     * @param context context
     * @return Boolean value for Pending Export Logs key from Shared Preferences
     */
    public static boolean getPendingExportLogsPref(Context context){
        boolean result = false;
        if(context != null) {
            try {
                String sharedPreferenceValue =
                        TUConfiguration.getValueFromPreferenceKey(
                                context,
                                "sharedPreferencePendingExportLogs");
                // Boolean.valueOf(String) is true only for "true", ignoring case; null or any
                // other value gives false.
                result = Boolean.valueOf(sharedPreferenceValue);
            }catch (Exception e){
                //Just returns False
            }

        }
        return result;
    }

    /**
     * This method is used for providing the configuration info for the logger. A single logger instance is created per sdkReportingName.
     * @param configuration Configuration containing all the details the Logger needs to function.
     * @return Logger instance, or null if the configuration or its sdkReportingName is missing.
     */
    public static TULogger init(final TULoggerConfig configuration) {

        // Assigned before validation, so init(null) or an unnamed configuration turns
        // concludeLogs() and exportAndClearLogs() into no-ops.
        TULog.configuration = configuration;

        if ((configuration == null) || (configuration.getSdkReportingName() == null) || (configuration.getSdkReportingName().isEmpty())) {
            return null;
        }

        final String sdkReportingName = configuration.getSdkReportingName();

        // Logger instances are stored in memory (theLoggers map) and reused.
        if (!theLoggers.containsKey(sdkReportingName)) {
            TULogger createdLogger = new TULoggerImpl(configuration);

            theLoggers.put(sdkReportingName, createdLogger);
        }

        return getLogger(sdkReportingName);
    }

    /**
     * ONLY for logging high priority/visibility/stability/impact logs from within core logging code.
     * @param number this is the error code (where relevant).
     * @param classString name of class called from
     * @param messageString the first part of the log
     * @param e the exception thrown being logged
     */
    public static void utilitiesLog(final int number,
                                    final String classString,
                                    final String messageString,
                                    final Exception e) {
        // Read once into a local so a concurrent setLoggerUtilitiesListener(null) cannot clear it
        // between the check and the call.
        final TULoggerListener listener = loggerListener;
        if (listener != null) {
            listener.uLog(number, classString, messageString, e);

        } else if (TULoggerImpl.isConsoleLoggingTurnedOn && (!TUBaseLogCode.isError(number) && !TUBaseLogCode.isWarning(number))) {
            TUBaseLogCode.isInfo(number);
        }
    }

    /**
     * @param className the name of the class to identify the throw
     * @param e The exception
     * @param errorNameString the string to log to utilitiesLog
     */
    public static void warnSystemException(final String className, final Exception e, final String errorNameString){
        // Matched on the class name, so exception subclasses with other names take the error
        // branch. e must not be null.
        if(e.getClass().toString().contains("DeadSystemException")){
            utilitiesLog(TUBaseLogCode.WARNING.low, className, "DeadSystemException thrown: " + errorNameString + Arrays.toString(e.getStackTrace()), e);
        } else {
            utilitiesLog(TUBaseLogCode.ERROR.low, className, "Exception thrown: " + errorNameString + e.getMessage(), e);
        }
    }

    private TULog() {
        // Do nothing
    }

    /**
     * Clears out all loggers.
     */
    public static void resetLogger() {
        // Only the map is cleared; the stored configuration stays. concludeLogs() and
        // exportAndClearLogs() then find no logger until init() runs again.
        if(!theLoggers.isEmpty()){
            theLoggers.clear();
        }
    }

    /**
     * Allows listener for callbacks from the real-time utilitiesLog implementation.
     * I.e. the "TULog.utilitiesLog()" method mirrors the real-time logging.
     */
    public static void setLoggerUtilitiesListener(final TULoggerListener listener) {
        // Passing null removes the listener.
        TULog.loggerListener = listener;
    }

    // MARK: --- Nested Types ---

    /**
     * The post-impl. logger listener interface.
     * ONLY for logging high priority/visibility/stability/impact logs from within core logging code.
     */
    public interface TULoggerListener {
        // constant number, classname, messsage, exception
        void uLog(int number, String string, String s, Exception e);
    }
}
