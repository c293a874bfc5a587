package app.sync

/**
 * A platform way of running a task at its start time: in-process, by alarm or by JobScheduler.
 */
interface TaskScheduler {
    fun schedule(task: Task, invokeImmediately: Boolean)

    fun unschedule(task: Task)

    fun stop(task: Task)
}
