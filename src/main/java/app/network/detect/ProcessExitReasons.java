/*
 * Asks the ActivityManager for at most one recorded exit reason of the calling app's own package,
 * across all process ids.
 */
package app.network.detect;

import android.app.ActivityManager;

import java.util.List;

public final class ProcessExitReasons {

    public static List getProcessExitReasons(
        ActivityManager activityManager
    ) {
        return activityManager.getHistoricalProcessExitReasons(null, 0, 1);
    }

}
