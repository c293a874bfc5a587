/*
 * Stores a single on/off flag in KeyValueRepository. getBoolean and putBoolean take no key, so
 * that repository alone decides where the flag is kept.
 */
package app.data

import app.storage.KeyValueRepository
import db.PreferenceFlagRepository

class PreferenceFlagStore(
    val keyValueRepository: KeyValueRepository
) : PreferenceFlagRepository {
    override fun isEnabled(): Boolean {
        return this.keyValueRepository.getBoolean()
    }

    override fun setEnabled(enabled: Boolean) {
        this.keyValueRepository.putBoolean(enabled)
    }
}
