package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * Starts and stops the SDK framework.
 */
public final class TNAT_SDK_Helper {
    private static final String TAG = "TNAT_SDK_Helper";
    private static TUServiceStateData lastSecondaryCellChange = null;
    private static volatile int startGeneration = 0;

    private TNAT_SDK_Helper() {}

    /**
     * Starts the SDK unless its kill switch is on: sets up logging, asks other apps whether they
     * run the SDK and, when none started earlier within the search window, starts monitoring and
     * schedules the periodic job (AnaSDKService).
     *
     * @param exportUrl where exported databases and logs are posted
     * @return false when the kill switch keeps the SDK off
     */
    public static boolean start(Context context, String deploymentKey, String exportUrl) {
        TNAT_INTERNAL_Globals.setContext(context);
        final Context appContext = TNAT_INTERNAL_Globals.getContext();
        if (TNAT_INTERNAL_Preference.getKillFlag(appContext)) {
            TNAT_INTERNAL_Preference.setSDKRunStatus(appContext, TNAT_INTERNAL_Preference.SDK_STATE_STOP);
            return false;
        }
        TNAT_INTERNAL_Globals.getConfiguration().deploymentKey = deploymentKey;
        TNAT_INTERNAL_Globals.getConfiguration().exportURL = exportUrl;
        if (TNAT_EXTERNAL_Globals.isRunning()) {
            return true;
        }
        TNAT_INTERNAL_Preference.setSDKRunStatus(appContext, TNAT_INTERNAL_Preference.SDK_STATE_STARTING);
        if (TUConfiguration.getSDKInstallTime(appContext) <= 0) {
            TNAT_INTERNAL_Preference.setSDKInstallTimestamp(appContext);
        }
        TNAT_SDK_Logger.setLogger(TULog.init(new TULoggerConfig(appContext, deploymentKey, "TNAT_SDK",
                TNAT_SDK_SystemConfiguration.getSDKVersion(), String.valueOf(TNAT_SDK_SystemConfiguration.getDatabaseVersion()), "")));
        TUOreoUtilities.setInitTimeoutPassed(false);
        TUOreoUtilities.registerSisterAppSDKRunningReceiver(appContext);
        TUOreoUtilities.sendBroadcastToFind3rdPartyAppWithSDK(appContext);
        final int generation = startGeneration;
        TNAT_SDK_HandlerThread.getMainSDKHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != startGeneration) {
                    return;
                }
                TUOreoUtilities.setInitTimeoutPassed(true);
                if (!TUOreoUtilities.isShouldStartSDK()) {
                    TNAT_EXTERNAL_Globals.setAndroidOStop(true);
                    TNAT_INTERNAL_Preference.setSDKRunStatus(appContext, TNAT_INTERNAL_Preference.SDK_STATE_STOP);
                } else if (!TNAT_EXTERNAL_Globals.isRunning()) {
                    startMonitoring(appContext);
                }
            }
        }, TUOreoUtilities.SEARCH_FOR_SISTER_APP_TIMEOUT);
        return true;
    }

    private static void startMonitoring(Context context) {
        TNAT_EXTERNAL_Globals.setRunning(true);
        TNAT_INTERNAL_Globals.setLastConnType(TUConnectionInformation.getConnectivityState(context));
        TUTelephonyManager.getInstance().startListeners();
        TUNetworkQueue.startQueueExecutions();
        TUOreoUtilities.schedulePeriodicJob(context, AnaSDKService.class);
        TNAT_INTERNAL_Preference.setSDKRunStatus(context, TNAT_INTERNAL_Preference.SDK_STATE_STARTED);
    }

    /**
     * Stops monitoring and the network queue; clearData empties the SDK's database, cancelJob
     * cancels the periodic job.
     */
    static void fullStop(boolean clearData, boolean cancelJob) throws TUException {
        Context context = TNAT_INTERNAL_Globals.getContext();
        if (context == null) {
            throw new TUException("The SDK was never started.");
        }
        startGeneration++;
        TNAT_EXTERNAL_Globals.setRunning(false);
        TUTelephonyManager.getInstance().stopListeners();
        TUNetworkQueue.stopQueueExecutions();
        TUNetworkQueue.flushOperationsQueue();
        TUOreoUtilities.unregSisterAppSDKRunningReceiver(context);
        if (cancelJob) {
            TUOreoUtilities.cancelSDKJob(context);
        }
        if (clearData) {
            TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(), true);
        }
        TNAT_INTERNAL_Preference.setSDKRunStatus(context, TNAT_INTERNAL_Preference.SDK_STATE_STOP);
        TNAT_SDK_Logger.i(TAG, "SDK stopped");
    }

    /**
     * A change of the NR (5G) state or of the displayed network on the same connection is a
     * secondary cell change; it is recorded once per change.
     */
    static void checkAndInsertSecondaryCellChangeTrigger(TUServiceStateData serviceStateData, boolean fromDisplayInfo, long connectionId) {
        TUServiceStateData last = lastSecondaryCellChange;
        if (last != null && last.nrState == serviceStateData.nrState
                && (!fromDisplayInfo || last.displayedNetwork == serviceStateData.displayedNetwork)) {
            return;
        }
        lastSecondaryCellChange = serviceStateData;
        TNAT_SDK_Logger.i(TAG, "Secondary cell change on connection " + connectionId + ": " + serviceStateData.nrState);
    }

    /**
     * Books a QoS test's data against its quota (TNAT_SDK_QoSTEST_Preference): a new quota period
     * starts once quotaPeriodMs has passed since the last one began.
     *
     * @return false when the test would exceed the quota; nothing is booked then
     */
    public static boolean reserveQoSTestQuota(Context context, String testName, long testSizeBytes, long quotaBytes, long quotaPeriodMs) {
        long now = System.currentTimeMillis();
        if (now - TNAT_SDK_QoSTEST_Preference.getStartOFQuotaForTest(context, testName, 0) >= quotaPeriodMs) {
            TNAT_SDK_QoSTEST_Preference.setStartOFQuotaForTest(context, testName, now);
            TNAT_SDK_QoSTEST_Preference.setCurrentQuotaUsedForTest(context, testName, 0);
        }
        long used = TNAT_SDK_QoSTEST_Preference.getCurrentQuotaUsedForTest(context, testName, 0);
        if (used + testSizeBytes > quotaBytes) {
            return false;
        }
        TNAT_SDK_QoSTEST_Preference.setCurrentQuotaUsedForTest(context, testName, used + testSizeBytes);
        TNAT_SDK_QoSTEST_Preference.setLastTestTimeForTest(context, testName, now);
        return true;
    }

    static TUServiceStateData getLastSecondaryCellChange() {
        return lastSecondaryCellChange;
    }
}
