package app.sync

import app.trigger2.TriggerRegistry
import app.config.ConfigCodec
import app.config3.ConfigResult
import app.config3.DefaultServers
import app.config3.MeasurementConfig
import app.config3.ServerItem
import app.config3.TaskConfig
import app.config3.TaskSchedulerConfig
import app.crash.CrashReporter
import app.data.TaskDatabaseState
import app.device.BaseSdkApplication
import app.dispatch.DateTimeRepository
import app.feature.FeatureToggler
import app.result.TaskCreator as TaskItemConfigMapper
import app.trigger2.TriggerSource
import db.ConfigRepository
import org.json.JSONObject

/**
 * Applies remote config changes and keeps the pre-configured tasks and their triggers in sync.
 *
 * @param configMapper parses configs
 * @param configRepository persists config
 * @param taskScheduler schedules pre-configured tasks
 * @param triggerRegistry registers triggers for the configured tasks
 * @param dateTimeRepository timestamping (millis)
 * @param crashReporter captures invalid config payloads
 * @param taskItemConfigMapper builds tasks from task item configs
 * @param featureToggler receives each newly applied config
 */
class ConfigSyncer(
    val configMapper: ConfigCodec,
    configRepository: ConfigRepository,
    val taskScheduler: TaskCoordinator,
    val triggerRegistry: TriggerRegistry,
    dateTimeRepository: DateTimeRepository,
    val crashReporter: CrashReporter,
    val taskItemConfigMapper: TaskItemConfigMapper,
    val featureToggler: FeatureToggler
) : BaseConfigSyncer(configRepository, dateTimeRepository) {
    /**
     * Key under which markModified records the last update time for this syncer.
     */
    override val syncKey = "back"

    override fun startSync() {
        // Initialises the repository only once, so that rescheduleTasks below reads a stored
        // config.
        if (!configRepository.isInitialised()) {
            configRepository.initialise()
        }

        rescheduleTasks()
    }

    override fun applyConfig(configJson: String) {
        when (val result = configMapper.parseConfig(configJson)) {
            is ConfigResult.Success -> {
                JSONObject(configJson).toString(4)
                val newPayload = result.config
                val previousPayload = configRepository.getConfig()

                MeasurementConfig.Defaults.createDefault()
                // Holds the default servers; only its server list is used below.
                val defaultSchedulerConfig = TaskSchedulerConfig(TaskConfig(0), DefaultServers.items, true)

                // Create a mutable list of servers from the newly parsed payload.
                val finalServers = mutableListOf<ServerItem>()
                // Payload servers go in first, so a payload entry wins over a default with the
                // same id.
                finalServers.addAll(newPayload.taskSchedulerConfig.taskItemConfigs)

                // Re-add default servers that are missing from the parsed payload.
                defaultSchedulerConfig.taskItemConfigs.forEach { defaultServer ->
                    if (finalServers.none { it.id == defaultServer.id }) {
                        "${defaultServer.id} is not present. Re-adding."
                        // Missing defaults are appended after the payload's entries. For example,
                        // payload ids [a, c] with defaults [a, b] give [a, c, b]. Every default id
                        // is therefore always present.
                        finalServers.add(defaultServer)
                    }
                }

                // Create a new, modified payload with the corrected server list.
                val modifiedPayload = newPayload.copy(
                    taskSchedulerConfig = newPayload.taskSchedulerConfig.copy(taskItemConfigs = finalServers)
                )

                // Create a new result object from the modified payload.
                val finalResult = ConfigResult.Success(modifiedPayload)

                // The merged config is stored, not the raw parse. This must come before
                // rescheduleTasks, which reads from the repository.
                configRepository.saveConfig(finalResult)

                // An empty hash cannot be compared, so it counts as a change. An equal non-empty
                // hash still saves the config but skips rescheduling and the feature update.
                if (modifiedPayload.configHash.isEmpty() || modifiedPayload.configHash != previousPayload.configHash) {
                    // The last-updated time is recorded only when a hash identifies the config.
                    if (finalResult.config.configHash.isNotEmpty()) {
                        markModified()
                    }
                    rescheduleTasks()
                    featureToggler.update(finalResult.config)
                }
            }

            is ConfigResult.Failure -> {
                // On failure nothing is saved, so the previous config stays in effect.
                crashReporter.report(
                    result.error,
                    "Unable to initialise config: $configJson"
                )
            }
        }
    }

    override fun markModified() {
        // Uses the wall clock in millis, not dateTimeRepository.
        val updatedTs = System.currentTimeMillis()
        configRepository.setLastUpdated(syncKey, updatedTs)
    }

    /**
     * Refreshes the triggers of the tasks in the current config.
     */
    fun removeTriggers() {
        triggerRegistry.beginUpdate()
        // Requires the registry's application to be a BaseSdkApplication whose state is a
        // TaskDatabaseState, or the cast throws. Tasks come from that state's config, not from
        // configRepository.
        val activeServers = ((triggerRegistry.application as BaseSdkApplication).configState() as TaskDatabaseState)
            .config.taskSchedulerConfig.taskItemConfigs
        val activeTasks = activeServers.map { (triggerRegistry.application as BaseSdkApplication).taskItemConfigMapper().createTask(it) }

        // Lock so that all triggers are handled atomically
        synchronized(triggerRegistry.lock()) {
            for (validTask in activeTasks) {
                // Both primary and secondary triggers of every task are registered.
                for (trigger in arrayOf(validTask.primaryTriggers, validTask.secondaryTriggers)) {
                    TriggerRegistry.registerTriggers(triggerRegistry, trigger)
                }
            }
        }
        triggerRegistry.endUpdate()
    }

    /**
     * Always completely re synchronise active tasks
     */
    fun rescheduleTasks() {
        val serverConfigs = configRepository.getTaskSchedulerConfig().taskItemConfigs

        val requestedTasks = serverConfigs.map { serverItem ->
            taskItemConfigMapper.createTask(serverItem)
        }

        // --- TaskScheduler calls start here ---
        synchronized(taskScheduler.lock) {
            // The snapshot is taken before reconcileTasks, and the id lookups below use this
            // snapshot.
            val existingTasks = taskScheduler.taskRepository.getTasks()
            taskScheduler.reconcileTasks(
                requestedTasks,
                existingTasks
            )

            requestedTasks.forEach { validTask ->
                "${validTask.name} Checking if present".also { }
                val taskID = validTask.name

                val potentialTasks = existingTasks.firstOrNull {
                    it.name == taskID
                }

                // Check if the task has been already scheduled
                if (potentialTasks != null) {
                    "${validTask.name} Update existing pre-configured task".also { }
                    // Existing tasks are updated even when manual, but only non-manual ones are
                    // rescheduled.
                    val updatedTask = taskScheduler.updateExistingTask(validTask, potentialTasks)
                    if (!validTask.schedule.manualExecution) {
                        taskScheduler.schedule(
                            updatedTask,
                            true,
                            TriggerSource.SCHEDULE_PRECONFIGURED_TASK_TRIGGER
                        )
                    }
                } else if (!validTask.schedule.manualExecution) {
                    // A new manual-execution task is never inserted.
                    taskScheduler.insertTask(validTask)
                } else {
                    "${validTask.name} Ignoring manual execution task".also { }
                }
            }
        }

        // Runs after the scheduler lock is released, so triggers are registered outside it.
        removeTriggers()
    }

    /**
     * Intentionally empty; nothing is cleared on reset.
     */
    override fun onReset() {
    }
}
