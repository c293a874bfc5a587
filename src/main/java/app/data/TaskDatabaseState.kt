package app.data

import app.config3.ConfigPayload
import app.config3.ServerItem
import db.ConfigRepository

/**
 * The config the tasks in the database were made from.
 */
class TaskDatabaseState(private val configRepository: ConfigRepository) {
    val config: ConfigPayload get() = configRepository.getConfig()

    /** The config's task that is run by hand: the speed test. */
    val serverItem: ServerItem? get() = configRepository.getTaskSchedulerConfig().taskItemConfigs.firstOrNull { it.schedule.manualExecution }
}
