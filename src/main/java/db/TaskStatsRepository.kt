package db

import app.model.ReportEvent
import app.sync.Task

/**
 * The data each task used, summed per task, network and day.
 */
interface TaskStatsRepository {
    fun addDataUsage(taskDataUsage: ReportEvent)
    fun getAll(): ArrayList<ReportEvent>
    fun getByTask(task: Task): ArrayList<ReportEvent>
}
