package app.telemetry

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context

/**
 * Whether the app is in the foreground, read from the process's own importance.
 */
class SystemStatus(private val context: Context? = null) {
    fun getStatus(): Boolean? {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    /** The app's standby bucket (UsageStatsManager.STANDBY_BUCKET_*), null when unknown. */
    fun appStandbyBucket(): Int? = context?.getSystemService(UsageStatsManager::class.java)?.appStandbyBucket
}
