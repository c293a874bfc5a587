package com.raltatia.sdk.framework;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

/**
 * The SDK's periodic job (TUOreoUtilities' job 11195028): exports the SDK's database and its logs.
 * A killed SDK, or one that a sister app runs, cancels the job instead.
 */
public class AnaSDKService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        TNAT_INTERNAL_Globals.setContext(context);
        if (TNAT_INTERNAL_Preference.getKillFlag(context) || !TUOreoUtilities.isShouldStartSDK()
                || !TNAT_EXTERNAL_Globals.isRunning()) {
            TUOreoUtilities.cancelSDKJob(context);
            return false;
        }
        // Location permission may have changed since the listeners started.
        TUTelephonyManager.getInstance().updateListenersOnAppState();
        TUExportDB.exportDatabase(context, TNAT_INTERNAL_Globals.DATABASE_NAME, TNAT_INTERNAL_Globals.getDbInstance(),
                TNAT_INTERNAL_Globals.getConfiguration().deploymentKey, false);
        TUNetworkQueue.addToEndOfQueue(new Runnable() {
            @Override
            public void run() {
                TULog.exportAndClearLogs();
            }
        }, "ExportLogs");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
