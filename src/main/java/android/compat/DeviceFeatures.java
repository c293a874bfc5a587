/*
 * Answers device-feature questions from PackageManager and keeps each answer in a static field, so
 * only the first call per process queries the system.
 */
package android.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceFeatures {

    public static Boolean cachedIsWatch;

    public static Boolean cachedHasCnGoogle;

    public static Boolean cachedFeatureC;

    public static Boolean cachedFeatureD;

    @TargetApi(20)
    public static boolean isWatch(final Context context) {
        final PackageManager pm = context.getPackageManager();
        // The cache ignores which Context is passed; whichever call runs first fixes the answer.
        if (cachedIsWatch == null) {
            cachedIsWatch = Build.VERSION.SDK_INT >= 20 && pm
                    .hasSystemFeature(PackageManager.FEATURE_WATCH);
        }
        return cachedIsWatch;
    }

    @TargetApi(26)
    public static boolean hasCnGoogle(final Context context) {
        // Watches below API 24 count as matching without checking the feature
        if (isWatch(context) && Build.VERSION.SDK_INT < 24) {
            return true;
        }
        if (cachedHasCnGoogle == null) {
            // Below API 21 this is false without asking PackageManager.
            cachedHasCnGoogle = Build.VERSION.SDK_INT >= 21 && context.getPackageManager()
                    .hasSystemFeature("cn.google");
        }
        // The cached feature flag alone is not enough: the DeviceSdk test must also fail, or the
        // SDK must be 30 or higher.
        return cachedHasCnGoogle && (!DeviceSdk.isAtLeastJellyBeanMr2() || Build.VERSION.SDK_INT >= 30);
    }
}
