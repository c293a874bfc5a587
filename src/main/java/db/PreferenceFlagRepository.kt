package db

/**
 * Whether the user lets the SDK collect data.
 */
interface PreferenceFlagRepository {

    fun isEnabled(): Boolean

    fun setEnabled(enabled: Boolean)
}
