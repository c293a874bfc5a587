/*
 * Keeps a bounded in-memory record of completed tasks, so callers can ask whether a task id has
 * already run. Each add stamps the current wall-clock time, then prunes by age, caps core tasks
 * and caps the total, in that order. Every method locks the tasks list. The nested calls from
 * addCompletedTask take that same lock again, which JVM monitors allow.
 */
package app.data

import app.dispatch.DateTimeRepository
import app.sync.Task
import db.CompletedTasksRepository

class TaskHistory(val dateTimeRepository: DateTimeRepository) : CompletedTasksRepository {
    val tasks = ArrayList<TaskData>()

    override fun addCompletedTask(task: Task) {
        synchronized(tasks) {
            task.logPrefix() + " Adding to completed tasks"

            val newTask =
                TaskData(task.taskId, task.name, System.currentTimeMillis())
            tasks.add(newTask)

            removeExpiredTasks()
            // trimCoreTasks moves the kept core tasks to the front, so trimTasks, which drops from
            // the front, discards core entries before newer non-core ones.
            trimCoreTasks()
            trimTasks()
        }
    }

    override fun isTaskCompleted(taskId: Long): Boolean {
        synchronized(tasks) {
            return tasks.any { it.id == taskId }
        }
    }

    fun removeExpiredTasks() {
        synchronized(tasks) {
            // Tasks aged 1,814,400,000 ms or more are dropped, and expiry runs only when a task is
            // added.
            val twentyOneDaysInMillis = 21 * 24 * 60 * 60 * 1_000L
            tasks.removeAll { System.currentTimeMillis() - it.insertedAt >= twentyOneDaysInMillis }
        }
    }

    override fun clear() {
        synchronized(tasks) {
            tasks.clear()
        }
    }

    // Keeps only the 10 most recent "core" tasks, placed ahead of the other tasks.
    fun trimCoreTasks() {
        synchronized(tasks) {
            val coreName = "core"
            val coreTasks = tasks.filter { it.name == coreName }
            if (coreTasks.size > 10) {
                // For example, with 12 core tasks the 2 oldest are dropped and the rest keep their
                // insertion order.
                val newCoreTasks = coreTasks.drop(coreTasks.size - 10)
                val newTasks = tasks.filter { it.name != coreName }
                tasks.clear()
                tasks.addAll(newCoreTasks)
                tasks.addAll(newTasks)
            }
        }
    }

    // Keeps only the 15 most recently added tasks.
    fun trimTasks() {
        synchronized(tasks) {
            if (tasks.size > 15) {
                // For example, 18 tasks lose the first 3, which are the oldest unless the core
                // trim reordered them.
                val newTasks = tasks.drop(tasks.size - 15)
                tasks.clear()
                tasks.addAll(newTasks)
            }
        }
    }

    data class TaskData(
        val id: Long,
        val name: String,
        val insertedAt: Long
    )
}
