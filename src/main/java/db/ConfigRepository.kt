package db

import app.config3.ConfigPayload
import app.config3.ConfigResult
import app.config3.DefaultServers
import app.config3.MeasurementConfig
import app.config3.TaskConfig
import app.config3.TaskSchedulerConfig
import app.storage.KeyValueRepository

/**
 * The config in effect: the built-in defaults until a served config is saved.
 */
class ConfigRepository(private val keyValueRepository: KeyValueRepository) {

    @Volatile
    private var payload: ConfigPayload? = null

    fun isInitialised(): Boolean = payload != null

    fun initialise() {
        payload = ConfigPayload("", 0, 0, "", "", MeasurementConfig.Defaults.createDefault(), TaskSchedulerConfig(TaskConfig(0), DefaultServers.items, true))
    }

    fun getConfig(): ConfigPayload {
        if (!isInitialised()) {
            initialise()
        }
        return payload!!
    }

    /** The measurement config a task's jobs run with. */
    fun getConfig(taskName: String): MeasurementConfig = getConfig().measurementConfig

    fun readConfig(): MeasurementConfig = getConfig().measurementConfig

    fun getTaskSchedulerConfig(): TaskSchedulerConfig = getConfig().taskSchedulerConfig

    fun saveConfig(result: ConfigResult.Success) {
        payload = result.config
    }

    fun setLastUpdated(key: String, timestamp: Long) {
        keyValueRepository.putLong(key, timestamp)
    }
}
