package app.sync

import app.config3.GroupDelayConfig
import app.dispatch.DateTimeRepository
import app.telemetry.NetworkUtils
import app.trigger2.TriggerFactory
import db.ConfigRepository
import db.TaskRepository

/**
 * Determines task execution readiness based on group rules.
 */
class TaskStateResolver(
    val configRepository: ConfigRepository,
    val triggerChecker: NetworkUtils,
    val triggerFactory: TriggerFactory,
    val taskRepository: TaskRepository,
    val dateTimeRepository: DateTimeRepository,
) {
    fun resolveState(
        task: Task,
        state: ExecutionState,
    ): ExecutionState {
        var resolvedState: ExecutionState = state

        val config = configRepository
        val taskRepo = taskRepository

        val isNotInGroup = task.ungrouped
        val isInGroup = task.groupNames.isNotEmpty()

        // Only immediate states are evaluated; any other state is returned unchanged.
        val immediateRunning = resolvedState == ExecutionState.EXECUTE_IMMEDIATELY ||
            resolvedState == ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY

        // Evaluate a group delay
        // Skipped if
        // - Task is not in a group
        // - ExecutionState requested is not "immediate"
        if (!isNotInGroup && isInGroup && immediateRunning) {
            // Early exit eval 1
            if (config.getTaskSchedulerConfig().taskConfig.groupDelays.isEmpty()) {
                // With no group delays at all, the requested immediate state is kept as is.
                return resolvedState
            }

            // If the task has a group and we executing immediately
            if (task.groupNames.isNotEmpty()) {
                // Blank names are wildcards meant for ungrouped tasks, so they are excluded here.
                val applicableConfig = config.getTaskSchedulerConfig().taskConfig.groupDelays
                    .filter { it.groupName.isNotBlank() }

                // get config dependant on the group name
                applicableConfig
                    .forEach { delayCfg ->
                        // Is a task mapped to that group?
                        for (groupName in task.groupNames) {
                            if (groupName != delayCfg.groupName) {
                                continue
                            }
                            // Task is in that group
                            // Latest execution time among the tasks of that group
                            val tasks = taskRepo.getTasks()
                                .filter { it.groupNames.contains(groupName) }
                                .map { it.schedule.lastExecutionTime }
                                .max()

                            // Every delay config matching one of the task's groups must be ready.
                            // The first one that is not ready stops evaluation with DO_NOTHING.
                            if (!isReady(config = delayCfg, task = task, referenceTimeMs = tasks)) {
                                "${task.name} Is not ready to be executed immediately DO_NOTHING".also { }
                                resolvedState = ExecutionState.DO_NOTHING
                                return resolvedState
                            }
                        }
                    }

                "${task.name} Is ready to be EXECUTE_IMMEDIATELY_IGNORE_DELAY for all groups".also { }
                // Reached when all matching groups are ready, and also when no config names any of
                // the task's groups.
                resolvedState = ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                return resolvedState
            }

            resolvedState = ExecutionState.DO_NOTHING
            return resolvedState
        }

        // A task that is not in a group takes effect into account of
        // ONLY groups that wildcard their assignment
        if (isNotInGroup && immediateRunning) {
            // An ungrouped task is gated only by blank-named (wildcard) delays. With none, the
            // state is unchanged.
            if (config.getTaskSchedulerConfig().taskConfig.groupDelays.isNotEmpty()) {
                val applicableConfig = config.getTaskSchedulerConfig().taskConfig.groupDelays
                    .filter { it.groupName.isBlank() }

                if (applicableConfig.isNotEmpty()) {
                    // One ready wildcard group is enough
                    val isOneGroupReady = applicableConfig.any { configDelay: GroupDelayConfig ->
                        isReady(
                            config = configDelay,
                            task = task,
                            referenceTimeMs = taskRepo.getLastExecutionTime()
                        )
                    }

                    resolvedState = if (isOneGroupReady) {
                        ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                    } else {
                        ExecutionState.DO_NOTHING
                    }
                }
            }
        }

        // Returns unchanged when none of the branches above applies, for example a task that is
        // neither ungrouped nor in any group.
        return resolvedState
    }

    fun isReady(
        config: GroupDelayConfig,
        task: Task,
        referenceTimeMs: Long
    ): Boolean {
        // Builds the triggers named by the group config.
        val dependencyList = triggerFactory.createTriggers(config.triggerNames)

        // If any dependencies are not OK, just interrupt for that config
        if (NetworkUtils.canExecute(task, dependencyList)) {
            // Inclusive bound. With a last run at 1_000_000 and a delay of 60_000, the task is
            // ready from 1_060_000 ms on.
            return (referenceTimeMs + config.delay) <= System.currentTimeMillis()
        }

        // When the triggers cannot execute, the delay is never considered.
        return false
    }

}
