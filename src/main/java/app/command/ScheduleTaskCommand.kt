/*
 * Builds a task for the requested type, hands it to the task scheduler, then registers the task's
 * triggers and conditions. A task configured under that type name is copied with the command's
 * schedule. Otherwise a manual task holding one job is assembled from the job name and
 * repositories taken from the locator. Nothing is scheduled when neither path yields a task.
 */
package app.command

import app.device.BaseSdkApplication
import app.icmp.JobType
import app.schedule.TaskOutput
import app.sdk.DataUsageLimitsDefaults
import app.sync.Task
import app.task.scheduling.Command
import app.task.scheduling.TaskFactory
import app.trigger2.DeviceEvent
import app.trigger2.TriggerRegistry
import app.trigger2.TriggerSource

data class ScheduleTaskCommand(val serviceLocator: BaseSdkApplication, val id: Long, val taskType: String, val jobName: String, val schedule: TaskOutput, val taskNameOverride: String) : Command {

    override fun run() {
        val taskFactory = serviceLocator.taskFactory()
        val locator = taskFactory.serviceLocator
        // Initialised before the scan below reads the task scheduler config from it.
        locator.configRepository().initialise()

        // Look for a task of this type in the current config first
        var configuredTask: Task? = null
        // The first item whose name equals taskType wins, and later duplicates are ignored.
        for (taskItem in locator.configRepository().getTaskSchedulerConfig().taskItemConfigs) {
            if (taskItem.name == taskType) {
                configuredTask = locator.taskItemConfigMapper().createTask(taskItem)
                break
            }
        }

        val rawTask: Task? = if (configuredTask == null) {
            // With no configured task and an empty job name, a crash report is filed and rawTask
            // stays null, so the command ends without scheduling anything.
            if (jobName.isNullOrEmpty()) {
                val message = "Trying to get a custom taskType with no job specified. taskType:$taskType jobName:$jobName"
                locator.getCrashReporter().report(message)
                null
            } else {
                // Build a custom task holding only the named job
                val taskName = TaskFactory.buildManualJobTag(jobName)
                // A null trigger from the factory becomes an empty list, never a null entry.
                val screenOnTrigger = locator.triggerFactory().createTrigger(DeviceEvent.SCREEN_ON)
                val executionTriggers = if (screenOnTrigger != null) arrayListOf(screenOnTrigger) else emptyList()
                val screenOffTrigger = locator.triggerFactory().createTrigger(DeviceEvent.SCREEN_OFF)
                val interruptionTriggers = if (screenOffTrigger != null) arrayListOf(screenOffTrigger) else emptyList()
                val endpointName = TaskFactory.buildManualJobTag(jobName)
                // An unknown job name gives a null JobType and so an empty endpoint list, yet the
                // task is still built and scheduled.
                val jobType = JobType.fromName(jobName)
                val endpoint = if (jobType != null) locator.jobFactory().createJob(jobType.name, endpointName) else null
                val endpoints = if (endpoint != null) arrayListOf(endpoint) else emptyList()
                val taskStatsRepository = locator.taskStatsRepository()
                val jobResultsRepository = locator.jobResultRepository()
                val preferenceFlagRepository = locator.preferenceFlagRepository()
                val locationRepository = locator.locationRepository()
                val systemStatus = locator.systemStatus()
                val networkStatsFactory = locator.taskNetworkStatsCollectorFactory()
                val sharedJobDataRepository = locator.sharedJobDataRepository()
                val configRepository = locator.configRepository()
                // A custom task is not scheduled: it runs as a manual one.
                Task(
                    id, taskName, "", executionTriggers, interruptionTriggers, schedule.copy(manualExecution = true), endpoints,
                    jobResultsRepository, sharedJobDataRepository, preferenceFlagRepository, networkStatsFactory,
                    systemStatus, taskStatsRepository, configRepository, locationRepository,
                    null, false, false, false, "", 0L, 0L, DataUsageLimitsDefaults.DEFAULT_APP_STATUS_MODE, false, emptyList(), 0, null, ""
                )
            }
        } else {
            // The configured task keeps its triggers and jobs, and only its output is replaced by
            // the command's schedule.
            configuredTask.copy(output = schedule)
        }

        if (rawTask != null) {
            // For example, the override "adhoc" turns any task into one named adhoc with no
            // triggers or conditions that runs manually, while a blank override keeps rawTask as
            // it is.
            val finalTask = if (taskNameOverride.isNotBlank()) rawTask.copy(
                name = taskNameOverride,
                triggers = emptyList(),
                conditions = emptyList(),
                output = rawTask.output.copy(manualExecution = true)
            ) else rawTask
            // With a name override, triggers and conditions are empty at this point, so the
            // registration that follows adds nothing for this task.
            serviceLocator.taskScheduler().schedule(finalTask, trigger = TriggerSource.SCHEDULE_TASK_COMMAND_TRIGGER)
            // Its triggers join the registered ones, so that their data sources are watched.
            serviceLocator.triggerRegistry().apply { TriggerRegistry.registerTriggers(this, finalTask.triggers + finalTask.conditions); endUpdate() }
        }
    }
}
