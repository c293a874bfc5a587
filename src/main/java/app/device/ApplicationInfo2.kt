/*
 * Wraps an Application and exposes values read through AppUtils and the application info, caching
 * two of them and deriving SDK-level flags from one.
 */
package app.device

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import kotlin.KotlinVersion
import app.util2.AppUtils

class ApplicationInfo2(private val context: Application, deviceSdk: DeviceSdk) {

    fun getTotalMemory(): Long {
        // A value of -1 forces a fresh read from AppUtils; otherwise the cached value is returned.
        if (totalMemory == -1L) {
            totalMemory = AppUtils.getVersionCode(context)
        }
        return totalMemory
    }

    fun getCpuCount(): Int {
        if (cpuCount == -1) {
            cpuCount = AppUtils.getTargetSdkVersion(context)
        }
        return cpuCount
    }

    private var totalMemory = AppUtils.getVersionCode(context)
    private var cpuCount = AppUtils.getTargetSdkVersion(context)
    var packageName = context.packageName
    val kotlinVersion = KotlinVersion.CURRENT.toString()
    /**
     * Initializers run top to bottom, so cpuCount is set above before getCpuCount() runs here;
     * declared below, it would still be 0 and the flag would be false.
     */
    val isQOrLater = getCpuCount() >= Build.VERSION_CODES.Q
    val isSOrLater = getCpuCount() >= Build.VERSION_CODES.S
    var lastRefreshTime = -1L
    @SuppressLint("NewApi")
    val minSdkVersion = if (deviceSdk.isAtLeastNougat()) context.applicationInfo.minSdkVersion else null
}
