/*
 * Lists recorded process exit reasons; a null package, pid 0 and limit 0 request the caller's full
 * history.
 */
package com.raltatia.sdk.framework;

import android.app.ActivityManager;

import java.util.List;

public final class ProcessExitHistory {
    public static List getHistoricalExitReasons(ActivityManager activityManager) {
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }
}
