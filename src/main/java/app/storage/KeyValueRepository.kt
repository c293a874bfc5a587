package app.storage

/**
 * The SDK's key/value store. The boolean it holds is the collection consent, kept under the one
 * key its implementation names.
 */
interface KeyValueRepository {
    fun remove(key: String)
    fun putString(key: String, value: String)
    fun putLong(key: String, value: Long)
    fun getString(key: String, defaultValue: String?): String?
    fun getLong(key: String, defaultValue: Long): Long
    fun getBoolean(): Boolean
    fun putBoolean(value: Boolean)
}
