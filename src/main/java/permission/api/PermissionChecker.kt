package permission.api

/**
 * The SDK's view of the app's permissions. A null answer means the check does not apply on this
 * Android version; Int answers are PackageManager permission states.
 */
interface PermissionChecker {
    fun hasWifiStatePermission(): Boolean
    fun isPhoneStateGranted(): Boolean?
    fun hasFineLocationPermission(): Boolean
    fun isCoarseLocationGranted(): Boolean?
    fun hasLocationPermission(): Boolean
    fun getPhoneStateState(): Int
    fun getBasicPhoneStateState(): Int?
    fun getBasicPhoneStateGranted(): Boolean?
    fun hasLocationAccess(): Boolean
    fun isFineLocationGranted(): Boolean?
    fun getFineLocationState(): Int
    fun getCoarseLocationState(): Int
    fun isBackgroundLocationGranted(): Boolean?
    fun getBackgroundLocationValue(): Int?
    fun hasStoragePermission(): Boolean
    fun hasNetworkStatePermission(): Boolean?
}
