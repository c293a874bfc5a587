package app.sync

import app.dispatch.DateTimeRepository
import app.monitor.TriggerMonitor
import app.trigger2.TriggerSource
import db.CompletedTasksRepository
import db.PreferenceFlagRepository
import db.TaskRepository
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the stored tasks and their next runs: a task due now runs in-process ([taskLifecycle]),
 * a later one wakes the SDK through [platformScheduler] at its start time. Tasks that need consent
 * are scheduled only once the user has given it.
 */
class TaskCoordinator(
    val taskRepository: TaskRepository,
    val taskLifecycle: TaskScheduler,
    val platformScheduler: TaskScheduler,
    val dateTimeRepository: DateTimeRepository,
    val consentRepository: PreferenceFlagRepository,
    val completedTasksRepository: CompletedTasksRepository,
    val taskStateResolver: TaskStateResolver
) : Task.Listener {

    val lock = Any()

    /** The tasks running now, and those waiting for their alarm or job. */
    val runningTasks: MutableList<Task> = CopyOnWriteArrayList()
    val pendingTasks: MutableList<Task> = CopyOnWriteArrayList()

    /** Told of each task's state after the coordinator: the job-result service. */
    var stateListener: Task.Listener? = null

    /** The task running by hand, if any. */
    val currentTask: Task? get() = runningTasks.firstOrNull { it.isManual }

    @Volatile
    private var stopped = false

    /** While collection is stopped no task is scheduled, not even a finishing one again. */
    fun markStopped(stopped: Boolean) {
        this.stopped = stopped
    }

    /** Schedules the tasks again whenever a data source of a registered trigger reports. */
    val triggerMonitor = TriggerMonitor { onTrigger(it) }

    /**
     * Stops and forgets the stored tasks that the requested ones no longer name.
     */
    fun reconcileTasks(requestedTasks: List<Task>, existingTasks: List<Task>) {
        existingTasks.filter { existing -> requestedTasks.none { it.name == existing.name } }.forEach { task ->
            taskLifecycle.stop(task)
            platformScheduler.unschedule(task)
            taskRepository.delete(task)
        }
    }

    /**
     * The task as newly configured, keeping the run history of the stored one.
     */
    fun updateExistingTask(task: Task, existingTask: Task): Task {
        val previous = existingTask.output
        task.output = task.output.copy(
            lastSuccessfulExecutionTime = previous.lastSuccessfulExecutionTime,
            currentExecutionCount = previous.currentExecutionCount,
            lastExecutionTime = previous.lastExecutionTime
        )
        taskRepository.delete(existingTask)
        taskRepository.save(task)
        return task
    }

    fun insertTask(task: Task) {
        taskRepository.save(task)
        schedule(task, false, TriggerSource.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
    }

    /**
     * Works out the task's next run and hands it to the in-process or the platform scheduler.
     */
    fun schedule(task: Task, isScheduledAsExact: Boolean = false, trigger: TriggerSource) {
        if (stopped) {
            return
        }
        // A task already running is not run a second time (the speed-test page binds its running task again).
        if (runningTasks.any { it.name == task.name }) {
            return
        }
        if (task.output.consentRequired && !consentRepository.isEnabled()) {
            return
        }
        if (!task.output.hasRunsLeft()) {
            return
        }
        val now = dateTimeRepository.currentTimeMillis()
        val startTime = task.output.nextRunTime(now)
        // A task with execution triggers runs when a data source of its triggers reports and they
        // all hold; until then it is kept as stored (a task the SCHEDULE_TASK command builds is stored nowhere else).
        if (startTime <= now && task.triggers.isNotEmpty() && (task.triggers.none { it.triggerDataSource.triggerType == trigger } ||
                !task.triggers.all { it.shouldTrigger(task) })) {
            if (taskRepository.findTask(task.name) == null) taskRepository.save(task)
            return
        }
        // A task due now waits for the group delays of its groups.
        if (startTime <= now && taskStateResolver.resolveState(task, ExecutionState.EXECUTE_IMMEDIATELY) == ExecutionState.DO_NOTHING) {
            return
        }
        task.output = task.output.copy(scheduleExecutionTime = startTime)
        task.listener = this
        taskRepository.save(task)
        if (startTime <= now) {
            taskLifecycle.schedule(task, true)
        } else {
            pendingTasks.removeAll { it.name == task.name }
            pendingTasks.add(task)
            platformScheduler.schedule(task, isScheduledAsExact)
        }
    }

    /**
     * Stops the running tasks whose interruption triggers ([Task.conditions]) this source reports
     * and which all hold, then schedules every stored task again.
     */
    fun onTrigger(trigger: TriggerSource) {
        synchronized(lock) {
            runningTasks.filter { task -> task.conditions.any { it.triggerDataSource.triggerType == trigger } &&
                task.conditions.all { it.shouldTrigger(task) } }.forEach { taskLifecycle.stop(it) }
            taskRepository.getTasks().forEach { schedule(it, false, trigger) }
        }
    }

    /**
     * Runs the stored task an alarm or job was set for.
     */
    fun runTask(name: String) {
        pendingTasks.removeAll { it.name == name }
        val task = taskRepository.findTask(name) ?: return
        task.listener = this
        taskLifecycle.schedule(task, true)
    }

    /**
     * Records each run; a finished task joins the completed tasks and, with runs left, is scheduled again.
     */
    override fun onStateChanged(name: String, task: Task) {
        val now = dateTimeRepository.currentTimeMillis()
        when (task.state) {
            TaskState.STARTED -> task.output = task.output.copy(lastExecutionTime = now)
            TaskState.FINISHED -> task.output = task.output.copy(
                lastSuccessfulExecutionTime = now,
                currentExecutionCount = task.output.currentExecutionCount + 1
            )
            else -> {}
        }
        runningTasks.removeAll { it.name == name }
        if (task.state == TaskState.STARTED) {
            runningTasks.add(task)
        }
        taskRepository.save(task)
        stateListener?.onStateChanged(name, task)
        if (task.state == TaskState.FINISHED) {
            completedTasksRepository.addCompletedTask(task)
            task.state = TaskState.READY
            schedule(task, false, TriggerSource.ALARM_TRIGGER)
        }
    }
}
