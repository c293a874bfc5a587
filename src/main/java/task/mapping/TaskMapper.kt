/*
 * Converts tasks to flat storage records and back. Serialise writes triggers, conditions,
 * endpoints and tags as comma-separated names and copies the schedule output into columns whose
 * names differ from the task fields. Deserialise reads each column back into the field it came
 * from. It rebuilds live triggers and jobs through the service locator's factories and attaches
 * repositories from the locator. Change the two methods together, or stored schedule values will
 * come back in the wrong fields.
 */
package task.mapping

import app.device.BaseSdkApplication
import app.result.Converter
import app.schedule.TaskOutput
import app.sdk.AppStatusMode
import app.storage.JobRecord
import app.sync.Task
import app.sync.TaskState
import app.trigger.TriggerSource
import app.trigger2.TriggerType

class TaskMapper(private val serviceLocator: BaseSdkApplication) :
    Converter<Task, JobRecord> {

    fun parseTriggers(raw: String): ArrayList<TriggerSource> {
        // Blank entries are dropped, and so is any entry for which the lookup or the creation
        // gives null. So "APP_FOREGROUND,,X" yields at most one trigger when fromString returns
        // null for X.
        return raw.split(",")
            .filter { it.isNotBlank() }
            .mapNotNull { name -> TriggerType.fromString(name)?.let { serviceLocator.triggerFactory().createTrigger(it) } }
            .let(::ArrayList)
    }

    /**
     * JobRecord keeps the data usage limits as kilobytes, days and the app status mode's value,
     * and keeps the location as JSON from the locator's mapper.
     */
    override fun serialise(input: Task): JobRecord {
        // Triggers and conditions are stored by their result type name, which parseTriggers turns
        // back into new trigger objects on read. Schedule fields go into differently named
        // columns; for example, lastSuccessfulExecutionTime goes into endDelay and
        // lastExecutionTime into backoff.
        return JobRecord(
            id = input.id,
            uniqueTag = input.name,
            type = input.type,
            triggers = input.triggers.joinToString(",") { it.getTriggerResult().name },
            conditions = input.conditions.joinToString(",") { it.getTriggerResult().name },
            startDelay = input.output.initialDelay,
            endDelay = input.output.lastSuccessfulExecutionTime,
            interval = input.output.repeatPeriod,
            retries = input.output.repeatCount,
            endpoints = input.endpoints.joinToString(",") { it.name },
            policy = input.output.scheduleType,
            backoff = input.output.lastExecutionTime,
            flagF = input.output.scheduleExecutionTime,
            flagG = input.output.spacingDelay,
            flagH = input.output.currentExecutionCount,
            flagI = input.output.rescheduleOnTrigger,
            state = input.state.name,
            flagK = input.output.manualExecution,
            flagL = input.output.consentRequired,
            flagM = input.output.initialTriggerTime,
            duplicateAllowed = input.allowDuplicates,
            requireCharge = input.requiresCharging,
            label = input.label,
            forceRun = input.forceRun,
            dataLimitKb = input.dataUsageLimits.kilobytes,
            dataLimitDays = input.dataUsageLimits.days,
            isPersistent = input.isPersistent,
            appStatus = input.dataUsageLimits.appStatusMode.value,
            tags = input.tags.joinToString(","),
            retryCount = input.retryCount,
            deviceLocationJson = input.location?.let { serviceLocator.deviceLocationJsonMapper.serialise(it) },
            extra = input.extra
        )
    }

    override fun deserialise(input: JobRecord): Task {
        // The task state falls back to READY when the stored name matches no TaskState, and blank
        // tags are dropped. Repositories and the stats collector factory come from the service
        // locator, not from the record.
        return Task(
            id = input.id,
            name = input.uniqueTag,
            type = input.type,
            triggers = parseTriggers(input.triggers),
            conditions = parseTriggers(input.conditions),
            output = TaskOutput(
                scheduleType = input.policy,
                lastExecutionTime = input.backoff,
                initialDelay = input.startDelay,
                lastSuccessfulExecutionTime = input.endDelay,
                repeatCount = input.retries,
                scheduleExecutionTime = input.flagF,
                spacingDelay = input.flagG,
                currentExecutionCount = input.flagH,
                repeatPeriod = input.interval,
                rescheduleOnTrigger = input.flagI,
                manualExecution = input.flagK,
                consentRequired = input.flagL,
                initialTriggerTime = input.flagM,
            ),
            endpoints = input.endpoints.split(",").mapNotNull {
                // Unlike tags, endpoint names are not filtered for blanks, so an empty column
                // passes one empty name to createJob; jobs that come back null are dropped.
                serviceLocator.jobFactory().createJob(it, input.uniqueTag)
            },
            results = serviceLocator.jobResultRepository(),
            sharedData = serviceLocator.sharedJobDataRepository(),
            preferences = serviceLocator.preferenceFlagRepository(),
            networkStatsCollectorFactory = serviceLocator.taskNetworkStatsCollectorFactory(),
            systemStatus = serviceLocator.systemStatus(),
            taskStatsRepo = serviceLocator.taskStatsRepository(),
            configRepository = serviceLocator.configRepository(),
            wifiInfoRepository = serviceLocator.locationRepository(),
            state = TaskState.values().firstOrNull { it.name == input.state } ?: TaskState.READY,
            allowDuplicates = input.duplicateAllowed,
            requiresCharging = input.requireCharge,
            forceRun = input.forceRun,
            label = input.label,
            dataLimitKb = input.dataLimitKb,
            dataLimitDays = input.dataLimitDays,
            appStatusRequirement = AppStatusMode.fromValue(input.appStatus),
            isPersistent = input.isPersistent,
            tags = input.tags.split(",").filter { it.isNotBlank() },
            retryCount = input.retryCount,
            location = input.deviceLocationJson?.let { serviceLocator.deviceLocationJsonMapper.deserialise(it) },
            extra = input.extra
        )
    }
}
