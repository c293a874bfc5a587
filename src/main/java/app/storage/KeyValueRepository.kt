package app.storage

/**
 * The SDK's key/value settings. The boolean is the collection consent flag.
 */
interface KeyValueRepository {

    fun remove(key: String)

    fun putString(key: String, value: String)

    fun getString(key: String, defaultValue: String?): String?

    fun putLong(key: String, value: Long)

    fun getLong(key: String, defaultValue: Long): Long

    fun getBoolean(): Boolean

    fun putBoolean(value: Boolean)
}
