package app.telemetry

import android.app.ActivityManager

/**
 * Whether the app is in the foreground, read from the process's own importance.
 */
class SystemStatus {
    fun getStatus(): Boolean? {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
