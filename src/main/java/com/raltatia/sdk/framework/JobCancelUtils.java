/*
 * Cancels the pending JobScheduler job whose id is the fixed value 11195028.
 */
package com.raltatia.sdk.framework;

import android.app.job.JobScheduler;

public final class JobCancelUtils {
    public static void cancelScheduledJob(JobScheduler jobScheduler) {
        //noinspection MissingPermission
        jobScheduler.cancel(11195028);
    }
}
