package provider

import app.config3.TaskInfo
import app.sync.Task

/** Maps a task to its [TaskInfo]; a manually run task has the trigger "manual". */
class TaskInfoMapper(val mode: Int) {
    fun map(task: Task) = TaskInfo(task.id, task.name, "", if (task.isManual) "manual" else "scheduled")
}
