package app.telemetry

import app.config3.TaskInfo
import app.sync.Task

/** Maps a stored task to its [TaskInfo], found among the stored tasks. */
class JobResultTaskInfoMapper {
    fun map(task: Task) = TaskInfo(task.id, task.name, "stored_tasks", if (task.isManual) "manual" else "scheduled")
}
