/*
 * Reports permission state for the app context, in two forms. Some methods give the raw
 * ContextCompat state, which is usable on every SDK level. Others give a nullable Boolean, where
 * null means the device is below Marshmallow or the permission does not exist on that SDK. The
 * combined checks, such as location and storage, are built from these two kinds.
 */
package permission.status

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import androidx.core.content.ContextCompat
import app.device.DeviceSdk
import app.util2.AppUtils
import permission.api.PermissionChecker

class PermissionStatus(
    context: Application,
    val deviceSdk: DeviceSdk
) : PermissionChecker {

    /**
     * The Application is kept only as a plain Context for the permission lookups.
     */
    val context: Context = context

    override fun hasWifiStatePermission(): Boolean {
        return getPermissionState(Manifest.permission.ACCESS_WIFI_STATE) == PERMISSION_GRANTED
    }

    /**
     * Below Marshmallow this returns null rather than false.
     */
    override fun isPhoneStateGranted(): Boolean? {
        return checkPermission(Manifest.permission.READ_PHONE_STATE)
    }

    override fun hasFineLocationPermission(): Boolean {
        return getPermissionState(Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
    }

    override fun isCoarseLocationGranted(): Boolean? {
        return checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    override fun hasLocationPermission(): Boolean {
        // Without Wi-Fi state permission, location is reported as unavailable whatever the
        // location grants are.
        if (hasWifiStatePermission()) {
            val targetSdkVersion = AppUtils.getTargetSdkVersion(context)
            // Both target-SDK branches need the same fine-location result, and together they cover
            // every target. The test therefore amounts to fine or coarse granted; for example,
            // target 30 with only coarse granted returns true.
            if ((targetSdkVersion >= 29 && isFineLocationGranted() == true)
                || (targetSdkVersion <= 28 && isFineLocationGranted() == true)
                || isCoarseLocationGranted() == true
            ) {
                return true
            }
        }

        return false
    }

    override fun getPhoneStateState(): Int {
        return getPermissionState(Manifest.permission.READ_PHONE_STATE)
    }

    @SuppressLint("InlinedApi")
    override fun getBasicPhoneStateState(): Int? {
        // READ_BASIC_PHONE_STATE exists only from API 33, so older devices get null.
        return if (deviceSdk.sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            getPermissionState(Manifest.permission.READ_BASIC_PHONE_STATE)
        } else null
    }

    @SuppressLint("InlinedApi")
    override fun getBasicPhoneStateGranted(): Boolean? {
        return if (deviceSdk.sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            // The == true turns a null result into false, so from API 33 up the answer is never
            // null.
            checkPermission(Manifest.permission.READ_BASIC_PHONE_STATE) == true
        } else null
    }

    override fun hasLocationAccess(): Boolean {
        // Both values are null only below Marshmallow, where this treats location access as
        // present.
        if (isCoarseLocationGranted() == null && isFineLocationGranted() == null) {
            return true;
        } else if (isCoarseLocationGranted() == true || isFineLocationGranted() == true) {
            return true;
        }
        return false;
    }

    override fun isFineLocationGranted(): Boolean? {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun getFineLocationState(): Int {
        return getPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun getCoarseLocationState(): Int {
        return getPermissionState(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @SuppressLint("InlinedApi")
    override fun isBackgroundLocationGranted(): Boolean? {
        // Below Q the background permission does not exist, so the result is null, not false.
        return if (deviceSdk.isAtLeastQ()) checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else null
    }

    @SuppressLint("InlinedApi")
    override fun getBackgroundLocationValue(): Int? {
        return if (deviceSdk.isAtLeastQ()) getPermissionState(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else null
    }

    override fun hasStoragePermission(): Boolean {
        // Either storage permission being granted is enough.
        return getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED ||
                getPermissionState(Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED
    }

    override fun hasNetworkStatePermission(): Boolean? {
        return checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    }

    @SuppressLint("NewApi")
    fun checkPermission(permission: String): Boolean? {
        // On Marshmallow and later this reads the live grant; earlier levels return null.
        return if (deviceSdk.isAtLeastMarshmallow()) {
            val permissionCheck: Int = context.checkSelfPermission(permission)
            (permissionCheck == PERMISSION_GRANTED)
        } else null
    }

    @SuppressLint("NewApi")
    fun getPermissionState(permission: String): Int {
        return ContextCompat.checkSelfPermission(context, permission)
    }
}
