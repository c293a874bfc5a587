package access

/** The states a connection check reports; null where the device can't tell. */
interface PermissionChecker {
    fun readyState(): Boolean?
    fun activeState(): Boolean
    fun enabledState(): Boolean?
    fun availableState(): Boolean?
}
