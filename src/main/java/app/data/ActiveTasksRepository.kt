/*
 * Holds the task lists and mappers that the active-task check reads. It also defines comparators
 * that order TaskInfo entries by name or by id.
 */
package app.data

import app.config3.TaskInfo
import app.sync.Task
import app.telemetry.JobResultTaskInfoMapper
import db.TaskRepository
import provider.TaskInfoMapper

/** The task lists the active-task check reads, with the mappers that turn them into [TaskInfo]. */
class ActiveTasksRepository(
    val repository: TaskRepository,
    val taskInfoMapper: TaskInfoMapper,
    val jobResultTaskInfoMapper: JobResultTaskInfoMapper,
    val jobRecords: List<Task>,
    val finishedJobRecords: List<Task>,
    val scheduledJobs: List<Task>
)

/**
 * Orders by taskName using String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha"
 * because uppercase letters come first.
 */
class RunningTaskComparator : Comparator<TaskInfo> {
    override fun compare(a: TaskInfo, b: TaskInfo) = a.taskName.compareTo(b.taskName)
}

/**
 * Orders by taskId ascending. Long.compareTo avoids the overflow that subtracting the ids could
 * cause.
 */
class ScheduledTaskComparator : Comparator<TaskInfo> {
    override fun compare(a: TaskInfo, b: TaskInfo) = a.taskId.compareTo(b.taskId)
}

/**
 * Same ascending taskId order as ScheduledTaskComparator.
 */
class JobResultTaskComparator : Comparator<TaskInfo> {
    override fun compare(a: TaskInfo, b: TaskInfo) = a.taskId.compareTo(b.taskId)
}
