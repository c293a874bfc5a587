/*
 * Keeps one SDK instance active among apps on the device that carry this SDK, and manages the
 * SDK's periodic JobScheduler job under a fixed id. registerSisterAppSDKRunningReceiver records
 * this app's start timestamp and listens for request and response broadcasts.
 * sendBroadcastToFind3rdPartyAppWithSDK asks other apps to report. The receiver replies to
 * requests from apps that registered later. On any message carrying an earlier timestamp it
 * unregisters and clears shouldStartSDK, and once initTimeoutPassed is set it also stops, cancels
 * or flags the local SDK. All state is static and shared by every caller in the process.
 */
package com.raltatia.sdk.framework;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Checks whether another app on the device is running the same sdk by exchanging
 * request and response broadcasts. The app whose sdk was initialised later stops.
 */

class TUOreoUtilities {

    /**
     * Shared by schedulePeriodicJob and isPendingSDKJob, so an app has at most one job under this
     * id; scheduling cancels any earlier one first.
     */
    private static final int JOB_ID = 11195028;
    protected static final int JOB_SHUTDOWN_DELAY = 30 * 1000;
    /**
     * Both actions go to the same receiver, which tells them apart by action; the extras carry the
     * sender's package and start timestamp, and responses also carry the running state.
     */
    protected static final String REQUEST_SDK_RUNNING_ACTION = "REQUEST_SDK_RUNNING_ACTION";
    protected static final String RESPONSE_SDK_RUNNING_ACTION = "RESPONSE_SDK_RUNNING_ACTION";
    protected static final String REQUEST_SDK_RUNNING_PACKAGE_EXTRA = "REQUEST_SDK_RUNNING_PACKAGE_EXTRA";
    protected static final String REQUEST_SDK_RUNNING_TS_EXTRA = "REQUEST_SDK_RUNNING_TS_EXTRA";
    protected static final String REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA = "REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA";
    protected static final int SEARCH_FOR_SISTER_APP_TIMEOUT = 3 * 1000;

    /**
     * While false, losing the timestamp comparison only unregisters and clears shouldStartSDK; the
     * stop, cancel or flag steps in the receiver run only after setInitTimeoutPassed(true).
     */
    private static boolean initTimeoutPassed;

    /**
     * Reset to true on each fresh registration and set false when an app with an earlier timestamp
     * is heard.
     */
    private static boolean shouldStartSDK = true;
    /**
     * Makes registration idempotent until unregSisterAppSDKRunningReceiver clears it.
     */
    private static boolean isRegisterSDKRunningReceiverRegistred;
    /**
     * Wall-clock milliseconds taken at registration and reset to 0 on unregister; the lower
     * timestamp wins, so ours 1000 against theirs 900 makes this app yield.
     */
    private static long sdkInitTimestamp;
    /**
     * Only stored and returned here; no method in this class invokes it.
     */
    private static JobFinisherListener jobFinisherListener = null;

    public TUOreoUtilities() {}

    @TargetApi(Build.VERSION_CODES.O)
    public static void cancelSDKJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    JobCancelUtils.cancelScheduledJob(jobScheduler);
                    unregSisterAppSDKRunningReceiver(context);
                }
            }
        } catch (Exception ex) {
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isPendingSDKJob(Context context, boolean checkJobScheduler) {
        try {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                JobInfo jobInfo = jobScheduler.getPendingJob(JOB_ID);
                if (jobInfo == null) {
                    return false;
                }
                if (checkJobScheduler) {
                    return jobInfo.toString().contains(AnaSDKService.class.getName());
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Does nothing in a Nat release or when already registered.
     */
    public static void registerSisterAppSDKRunningReceiver(Context context) {
        if (TNAT_SDK_SystemConfiguration.isNatRelease()) {
            return;
        }
        if (isRegisterSDKRunningReceiverRegistred) {
            return;
        }
        // A new registration starts from the assumption that this app may run until another app
        // proves it started earlier.
        shouldStartSDK = true;
        IntentFilter intentFilter = new IntentFilter(REQUEST_SDK_RUNNING_ACTION);
        intentFilter.addAction(RESPONSE_SDK_RUNNING_ACTION);
        // The receiver has to hear other apps, which API 33+ allows only when it is marked exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver is dispatched on the SDK's main handler rather than the app's main
            // thread.
            context.getApplicationContext().registerReceiver(sdkRunningReceiver, intentFilter, null, TNAT_SDK_HandlerThread.getMainSDKHandler(), Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(sdkRunningReceiver, intentFilter, null, TNAT_SDK_HandlerThread.getMainSDKHandler());
        }
        // This value is sent in both broadcasts, so it must be set before either send method is
        // useful.
        sdkInitTimestamp = System.currentTimeMillis();
        isRegisterSDKRunningReceiverRegistred = true;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void schedulePeriodicJob(Context context, Class serviceClass) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            jobScheduler.cancel(JOB_ID);
            ComponentName jobService = new ComponentName(context, serviceClass);
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, jobService);
            // every 15 minutes
            builder.setPeriodic(900000L);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * An implicit broadcast that any registered receiver of this action can get, including this
     * app's own, which filters it out by package.
     */
    public static void sendBroadcastResponseTo3rdPartyIfShouldStart(Context context) {
        Intent intent = new Intent(RESPONSE_SDK_RUNNING_ACTION);
        intent.putExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA, context.getPackageName());
        intent.putExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
        intent.putExtra(REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA, TNAT_EXTERNAL_Globals.isRunning());
        context.sendBroadcast(intent);
    }

    /**
     * Call after registering: until then sdkInitTimestamp is 0, and every receiving app sees 0
     * below its own timestamp and yields.
     */
    public static void sendBroadcastToFind3rdPartyAppWithSDK(Context context) {
        Intent intent = new Intent(REQUEST_SDK_RUNNING_ACTION);
        intent.putExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA, context.getPackageName());
        intent.putExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
        context.sendBroadcast(intent);
    }

    /**
     * Only acts when registered, so repeated calls are harmless; the timestamp is zeroed together
     * with the unregister.
     */
    public static void unregSisterAppSDKRunningReceiver(Context context) {
        if (isRegisterSDKRunningReceiverRegistred) {
            sdkInitTimestamp = 0;
            context.getApplicationContext().unregisterReceiver(sdkRunningReceiver);
            isRegisterSDKRunningReceiverRegistred = false;
        }
    }

    public static JobFinisherListener getJobFinisherListener() {
        return jobFinisherListener;
    }

    public static boolean isShouldStartSDK() {
        return shouldStartSDK;
    }

    public static void setInitTimeoutPassed(boolean initTimeoutPassed) {
        TUOreoUtilities.initTimeoutPassed = initTimeoutPassed;
    }

    public static void setJobFinisherListener(JobFinisherListener jobFinisherListener) {
        TUOreoUtilities.jobFinisherListener = jobFinisherListener;
    }

    private static BroadcastReceiver sdkRunningReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // sendBroadcast also reaches this app's own receiver, so messages carrying our own
            // package are dropped.
            if (intent.getStringExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA) != null
                    && intent.getStringExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA).equals(context.getPackageName())) {
                return;
            }
            if (intent.getAction().equals(REQUEST_SDK_RUNNING_ACTION)) {
                // A missing extra defaults to our own timestamp, so the test below fails: a
                // request is then answered and a response is ignored.
                long ts = intent.getLongExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
                // Equal timestamps are not less, so neither app yields on a tie and this app only
                // replies.
                if (ts < sdkInitTimestamp) { // the other app initialised its sdk earlier
                    unregSisterAppSDKRunningReceiver(context);
                    shouldStartSDK = false;
                    if (initTimeoutPassed) {
                        if (TNAT_EXTERNAL_Globals.isRunning()) {
                            try {
                                TNAT_SDK_Helper.fullStop(false, true);
                            } catch (TUException e) {
                            }
                        } else {
                            // When the SDK is not running, a pending job is cancelled if one
                            // exists, otherwise the stop flag is set.
                            if (isPendingSDKJob(context, false)) {
                                cancelSDKJob(context);
                            } else {
                                TNAT_EXTERNAL_Globals.setAndroidOStop(true);
                            }
                        }
                    }
                } else {
                    // The requester started later or at the same time; the reply carries our
                    // earlier timestamp so that it yields in its response branch.
                    sendBroadcastResponseTo3rdPartyIfShouldStart(context);
                }
            } else if (intent.getAction().equals(RESPONSE_SDK_RUNNING_ACTION)) {
                // Same rule as for requests, but a response is never answered, which keeps two
                // apps from replying to each other forever.
                long ts = intent.getLongExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
                if (ts < sdkInitTimestamp) {
                    unregSisterAppSDKRunningReceiver(context);
                    shouldStartSDK = false;
                    if (initTimeoutPassed) {
                        if (TNAT_EXTERNAL_Globals.isRunning()) {
                            try {
                                TNAT_SDK_Helper.fullStop(false, true);
                            } catch (TUException e) {
                            }
                        } else {
                            if (isPendingSDKJob(context, false)) {
                                cancelSDKJob(context);
                            } else {
                                TNAT_EXTERNAL_Globals.setAndroidOStop(true);
                            }
                        }
                    }

                }
            }

        }
    };

    public interface JobFinisherListener {
        void exportFinished(boolean success);

        void activeTestFinished();

        void activeTestStarted();

        void passiveTestStart();
    }
}
