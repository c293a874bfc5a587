package db

import app.sync.Task

/** The tasks that ran to the end lately. */
interface CompletedTasksRepository {
    fun addCompletedTask(task: Task)
    fun isTaskCompleted(taskId: Long): Boolean
    fun clear()
}
