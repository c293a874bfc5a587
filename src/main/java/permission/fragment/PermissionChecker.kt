package permission.fragment

import base.PermissionFragment

/** Location and other runtime permissions as the screens ask about them. */
interface PermissionChecker {
    fun arePermissionsGrantedFor(fragment: PermissionFragment<*, *>, vararg permissions: String): Boolean

    fun arePermissionsGranted(vararg permissions: String): Boolean

    fun hasBackgroundLocation(): Boolean

    fun hasFineOrCoarseLocation(): Boolean
}
