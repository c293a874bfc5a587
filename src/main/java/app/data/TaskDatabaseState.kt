package app.data

import app.config3.ConfigPayload
import db.ConfigRepository

/**
 * The config the tasks in the database were made from.
 */
class TaskDatabaseState(private val configRepository: ConfigRepository) {
    val config: ConfigPayload get() = configRepository.getConfig()
}
