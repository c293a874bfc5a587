/*
 * Checks whether a uid owns a package by asking the app-ops service, turning the SecurityException
 * that AppOpsManager.checkPackage throws on a mismatch into a false result.
 */
package android.compat;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;

import wrappers.AppHelper;
import wrappers.AppHelperFactory;

public final class AppOpsUtils {

    @TargetApi(19)
    public static boolean checkPackageAccess(final Context context, final String packageName,
                                             final int uid) {
        final AppHelper helper = AppHelperFactory.forContext(context);
        // Stays false unless checkPackage returns normally; a null service throws
        // NullPointerException, which the catch does not cover.
        boolean allowed = false;
        try {
            final AppOpsManager appOps = (AppOpsManager) helper.context.getSystemService("appops");
            if (appOps == null) {
                throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
            }
            appOps.checkPackage(uid, packageName);
            allowed = true;
        } catch (SecurityException ignored) {
        }
        return allowed;
    }
}
