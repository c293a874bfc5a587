/*
 * getConfig loads the payload lazily on first use. initialise parses the JSON stored under
 * sdk_config, or falls back to a default payload when nothing is stored or parsing does not
 * succeed. saveConfig updates the value in memory and in storage together.
 */
package db

import app.config.ConfigCodec
import app.config3.ConfigPayload
import app.config3.ConfigResult
import app.config3.DefaultServers
import app.config3.MeasurementConfig
import app.config3.TaskConfig
import app.config3.TaskSchedulerConfig
import app.storage.KeyValueRepository

/**
 * The config in effect: the last served config saved, kept as its JSON, or else the built-in defaults.
 */
class ConfigRepository(private val keyValueRepository: KeyValueRepository, private val configCodec: ConfigCodec) {

    /**
     * Volatile so that a payload set on one thread is seen by the others; two threads can still
     * both initialise, and the last write wins.
     */
    @Volatile
    private var payload: ConfigPayload? = null

    fun isInitialised(): Boolean = payload != null

    fun initialise() {
        val stored = keyValueRepository.getString(CONFIG_KEY, null)?.let { configCodec.parseConfig(it) }
        // Any result other than Success, or no stored string at all, yields the built-in default
        // payload.
        payload = (stored as? ConfigResult.Success)?.config ?: ConfigPayload("", 0, 0, "", "", MeasurementConfig.Defaults.createDefault(), TaskSchedulerConfig(TaskConfig(0), DefaultServers.items, true))
    }

    fun getConfig(): ConfigPayload {
        if (!isInitialised()) {
            initialise()
        }
        // initialise always assigns a non-null payload, so the !! holds after it.
        return payload!!
    }

    /** The measurement config a task's jobs run with. */
    fun getConfig(taskName: String): MeasurementConfig = getConfig().measurementConfig

    fun readConfig(): MeasurementConfig = getConfig().measurementConfig

    fun getTaskSchedulerConfig(): TaskSchedulerConfig = getConfig().taskSchedulerConfig

    fun saveConfig(result: ConfigResult.Success) {
        payload = result.config
        // The source text is stored, not the parsed object, so the next initialise parses it
        // again.
        keyValueRepository.putString(CONFIG_KEY, result.config.source)
    }

    fun setLastUpdated(key: String, timestamp: Long) {
        // Writes under the caller's key, not under CONFIG_KEY.
        keyValueRepository.putLong(key, timestamp)
    }

    companion object {
        const val CONFIG_KEY = "sdk_config"
    }
}
