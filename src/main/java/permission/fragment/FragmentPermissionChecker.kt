/*
 * Answers permission questions for screens and fragments, gating each check on the SDK level
 * reported by DeviceSdk. Grant checks go through EasyPermissions on the context. The
 * fragment-specific variants also count a permission as available when the fragment should show a
 * request rationale for it.
 */
package permission.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.fragment.app.Fragment
import app.device.DeviceSdk
import base.PermissionFragment
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.helper.PermissionHelper

class FragmentPermissionChecker(
    val context: Context,
    val deviceSdk: DeviceSdk
) : PermissionChecker {

    override fun arePermissionsGrantedFor(fragment: PermissionFragment<*, *>, vararg permissions: String): Boolean {
        // This reports whether a rationale should be shown, not whether the permissions are
        // granted.
        return hasAnyPermission(fragment, *permissions)
    }

    override fun arePermissionsGranted(vararg permissions: String): Boolean {
        return EasyPermissions.hasPermissions(context, *permissions)
    }

    @SuppressLint("InlinedApi")
    override fun hasBackgroundLocation(): Boolean {
        // Below Android Q there is no separate background-location permission, so the answer is
        // true.
        return if (deviceSdk.sdkInt >= Build.VERSION_CODES.Q) {
            arePermissionsGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else true
    }

    override fun hasFineOrCoarseLocation(): Boolean {
        // The infix or is not short-circuit, so both permissions are always checked.
        return arePermissionsGranted(Manifest.permission.ACCESS_FINE_LOCATION) or arePermissionsGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    fun hasPhoneStateAccess(): Boolean {
        return if (deviceSdk.isAtLeastJellyBeanMr2()) {
            arePermissionsGranted(Manifest.permission.READ_PHONE_STATE)
        } else true
    }

    fun hasLocationAccessFor(fragment: Fragment): Boolean {
        return if (deviceSdk.isAtLeastJellyBeanMr2()) {
            // This is true when fine location is granted, or when the fragment should show a
            // rationale for it; below JellyBean MR2 it is always true.
            arePermissionsGranted(Manifest.permission.ACCESS_FINE_LOCATION) or hasAnyPermission(
                fragment,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else true
    }

    fun hasPhoneStateAccessFor(fragment: Fragment): Boolean {
        return if (deviceSdk.isAtLeastJellyBeanMr2()) {
            arePermissionsGranted(Manifest.permission.READ_PHONE_STATE) or
                    hasAnyPermission(fragment, Manifest.permission.READ_PHONE_STATE)
        } else true
    }

    companion object {
        @JvmStatic
        fun hasAnyPermission(fragment: Fragment, vararg permissions: String): Boolean {
            val fragmentPermissions = PermissionHelper.newInstance(fragment)
            for (permission in permissions) {
                if (fragmentPermissions.shouldShowRequestPermissionRationale(permission)) {
                    return true
                }
            }
            return false
        }
    }

}
