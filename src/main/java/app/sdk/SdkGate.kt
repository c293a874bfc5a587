package app.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.os.Process

class SdkGate(
    private val context: Application,
    private val activityManager: ActivityManager
) {

    // Only one installed data collector runs the SDK: RaltaTia first, then the meteor app,
    // otherwise the first of the other collectors' package names in sorted order.
    fun shouldRunSdk(): Boolean {
        val pn = context.applicationContext.packageName
        // If this app's own package name contains the first marker it always runs the SDK, before
        // any receiver is queried.
        if (pn.contains("com.staircase3.raltatia")) return true

        // Every installed package with a receiver for this action counts as a collector, including
        // this app if it declares one.
        val intentRx = Intent("com.raltatia.IS_DATA_COLLECTOR", null)
        val rx = context.packageManager
            .queryBroadcastReceivers(intentRx, 0)
            .map { it.activityInfo.packageName }

        val pkgs = mutableListOf<String>()
        var hasRaltaTia = false
        var hasOldMeteor = false
        for (p in rx) {
            when {
                p.contains("com.staircase3.raltatia") -> hasRaltaTia = true
                p.contains("meteor.test.and.grade.internet.connection.speed") -> hasOldMeteor = true
                else -> pkgs.add(p)
            }
        }
        // Sorting gives the same order no matter what order the query returns.
        pkgs.sort()

        val sdkActiveOnThisDevice = hasRaltaTia

        // If a package matching the first marker is installed, this method returns false for every
        // other app.
        if (!sdkActiveOnThisDevice) {

            if (pn.contains("meteor.test.and.grade.internet.connection.speed")) {
                return true
            }
            if (hasOldMeteor) {
                return false
            } else {

                val runOnThisApp = pkgs.firstOrNull()
                // The match is by substring, so this app also wins if its name contains the first
                // sorted name. With no other collectors, this app runs the SDK.
                return runOnThisApp?.let { pn.contains(it) } ?: true
            }
        }

        return false
    }

    fun currentProcessName(): String? {
        // Name of the running process with this process id, or null if it is not listed
        return activityManager.runningAppProcesses
            ?.find { it.pid == Process.myPid() }
            ?.processName
    }
}
