package app.crash

import app.storage.KeyValueRepository

/**
 * Whether the SDK's crash collection is switched on.
 */
class CrashSettings(private val keyValueRepository: KeyValueRepository) {

    fun setEnabled(enabled: Boolean) {
        keyValueRepository.putString(CRASH_COLLECTION_ENABLED, enabled.toString())
    }

    companion object {
        const val CRASH_COLLECTION_ENABLED = "crash_collection_enabled"
    }
}
