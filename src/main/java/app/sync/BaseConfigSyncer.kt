/*
 * Declares the contract that config syncers implement to start syncing, apply config JSON, record
 * changes and reset, sharing a config repository and a date-time repository.
 */
package app.sync

import app.dispatch.DateTimeRepository
import db.ConfigRepository

/**
 * Base class responsible for applying configuration.
 */
abstract class BaseConfigSyncer(
    val configRepository: ConfigRepository,
    val dateTimeRepository: DateTimeRepository
) {
    abstract fun startSync()

    abstract fun applyConfig(configJson: String)

    abstract fun markModified()

    abstract fun onReset()

    /**
     * ConfigSyncer passes this key to setLastUpdated when it records the time of a config change.
     */
    abstract val syncKey: String
}
