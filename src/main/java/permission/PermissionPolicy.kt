/*
 * Answers the connection-state flags by asking permissionChecker. Where the checker returns null,
 * ready and enabled count as true and available counts as false, while the active state is passed
 * through unchanged.
 */
package permission

import access.PermissionChecker
import app.state.ConnectionStateFlags

class PermissionPolicy(@JvmField val permissionChecker: PermissionChecker) : ConnectionStateFlags {

    override fun isReady(): Boolean {
        return permissionChecker.readyState() ?: true
    }

    override fun isActive(): Boolean {
        return permissionChecker.activeState()
    }

    override fun isEnabled(): Boolean {
        return permissionChecker.enabledState() ?: true
    }

    override fun isAvailable(): Boolean {
        return permissionChecker.availableState() ?: false
    }
}
