package app.command

import app.device.BaseSdkApplication
import app.icmp.JobType
import app.schedule.TaskOutput
import app.sync.Task
import app.task.scheduling.Command
import app.task.scheduling.TaskFactory
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource

data class ScheduleTaskCommand(val serviceLocator: BaseSdkApplication, val id: Long, val taskType: String, val jobName: String, val schedule: TaskOutput, val taskNameOverride: String) : Command {

    override fun run() {
        val taskFactory = serviceLocator.taskFactory()
        val locator = taskFactory.serviceLocator
        // Refresh first so the task lookup below reads the latest config.
        locator.configRepository().refreshConfig()

        // Look for a task of this type in the current config first
        var configuredTask: Task? = null
        // Only the first config task whose type matches is used.
        for (taskItem in locator.configRepository().config.taskConfig.tasks) {
            if (taskItem.type == taskType) {
                configuredTask = locator.taskItemMapper().map(taskItem)
                break
            }
        }

        // With no configured task, a custom task is built from jobName. An empty jobName is
        // reported as an error and nothing is scheduled.
        val rawTask: Task? = if (configuredTask == null) {
            if (jobName.isNullOrEmpty()) {
                val message = "Trying to get a custom taskType with no job specified. taskType:$taskType jobName:$jobName"
                locator.errorReporter().reportError(message)
                null
            } else {
                // Build a custom task holding only the named job
                val taskName = TaskFactory.taskNameForJob(jobName)
                val screenOnTrigger = locator.triggerFactory().create(DeviceEvent.SCREEN_ON)
                // Screen on goes in the execution triggers and screen off in the interruption
                // triggers. A null from the factory leaves that list empty.
                val executionTriggers = if (screenOnTrigger != null) arrayListOf(screenOnTrigger) else emptyList()
                val screenOffTrigger = locator.triggerFactory().create(DeviceEvent.SCREEN_OFF)
                val interruptionTriggers = if (screenOffTrigger != null) arrayListOf(screenOffTrigger) else emptyList()
                val endpointName = TaskFactory.taskNameForJob(jobName)
                val jobType = JobType.fromName(jobName)
                // A job name with no matching JobType gives the task no endpoint.
                val endpoint = if (jobType != null) locator.endpointFactory().create(jobType, endpointName) else null
                val endpoints = if (endpoint != null) arrayListOf(endpoint) else emptyList()
                val taskStateRepository = locator.taskStateRepository()
                val jobResultsRepository = locator.jobResultsRepository()
                val preferenceFlagRepository = locator.preferenceFlagRepository()
                val locationRepository = locator.locationRepository()
                val dateTimeProvider = locator.dateTimeProvider()
                val networkStateProvider = locator.networkStateProvider()
                val sharedJobDataRepository = locator.sharedJobDataRepository()
                val configRepository = locator.configRepository()
                val customTask = Task(
                    id, taskName, "", executionTriggers, interruptionTriggers, schedule, endpoints,
                    taskStateRepository, jobResultsRepository, preferenceFlagRepository, networkStateProvider,
                    dateTimeProvider, sharedJobDataRepository, configRepository, locationRepository,
                    isScheduled = false, scheduleSource = "", addedAt = 0L, progressListener = null
                )
                customTask.copy(schedule = schedule)
            }
        } else {
            configuredTask.copy(schedule = schedule)
        }

        if (rawTask != null) {
            // A non-blank override renames the task and drops its triggers and scheduled state.
            // The schedule passed in is kept.
            val finalTask = if (taskNameOverride.isNotBlank()) rawTask.copy(
                name = taskNameOverride,
                executionTriggers = emptyList(),
                interruptionTriggers = emptyList(),
                isScheduled = false,
                scheduleSource = null
            ) else rawTask
            serviceLocator.taskScheduler().schedule(finalTask, trigger = TriggerSource.SCHEDULE_TASK_COMMAND_TRIGGER)
        }
    }
}
