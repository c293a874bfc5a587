package db

import app.data.DataSource
import app.db.TaskTable
import app.storage.JobRecord
import app.sync.Task
import entities.SchedulerRecord
import task.mapping.TaskMapper

/**
 * The scheduler's tasks, kept in the SDK's provider.
 */
class TaskRepository(private val dataSource: DataSource, private val table: TaskTable, private val taskMapper: TaskMapper) {

    fun getTasks(): List<Task> = dataSource.queryItems(table, emptyList(), emptyList()).map { taskMapper.deserialise(it) }

    fun allTasks(): List<Task> = getTasks()

    fun findTask(name: String): Task? =
        dataSource.queryItems(table, listOf("task_name"), listOf(name)).firstOrNull()?.let { taskMapper.deserialise(it) }

    /** Inserts the task, or replaces the stored task of the same name. */
    fun save(task: Task) {
        dataSource.insert(table, table.toContentValues(taskMapper.serialise(task)))
    }

    fun delete(task: Task) {
        dataSource.deleteByIds(table, listOf(task.id))
    }

    /** The latest time any task last ran, or 0 when none has. */
    fun getLastExecutionTime(): Long = getTasks().maxOfOrNull { it.schedule.lastExecutionTime } ?: 0L

    /** The given tasks named [name] (all with null) that are neither among [jobs] nor among [scheduled]. */
    fun query(tasks: List<Task>, name: String?, jobs: List<JobRecord>, scheduled: List<SchedulerRecord>): List<Task> =
        tasks.filter { task -> (name == null || task.name == name) && jobs.none { it.id == task.id } && scheduled.none { it.taskId == task.id } }

    object Defaults {
        fun queryAll(repository: TaskRepository, tasks: List<Task>) = repository.query(tasks, null, emptyList(), emptyList())
    }
}
