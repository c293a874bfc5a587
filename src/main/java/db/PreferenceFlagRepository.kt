package db

/**
 * Whether the user let the SDK collect data.
 */
interface PreferenceFlagRepository {
    fun isEnabled(): Boolean
    fun setEnabled(enabled: Boolean)
}
