/*
 * Keeps per-day data-usage totals for each task and network combination, and maps them to and from
 * ReportEvent through TaskStatsMapper. addDataUsage rounds the event time down to local midnight,
 * then either adds the event's byte counts to the matching row or inserts a new one, and finally
 * trims the table. getAll and getByTask read rows back and skip any that the mapper cannot
 * convert.
 */
package app.data

import app.data.DataSource as DatabaseSource
import app.entity.StoredEvent
import app.mapper.TaskStatsMapper
import app.model.ReportEvent
import app.sync.Task
import app.db.DatabaseTable
import db.TaskStatsRepository
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

public class TaskDataUsageStore(
  public val dataSource: DatabaseSource,
  public val mapper: TaskStatsMapper,
  public val taskStatsTable: DatabaseTable<StoredEvent>
) : TaskStatsRepository {
  public override fun addDataUsage(taskDataUsage: ReportEvent) {
    val calendar = GregorianCalendar()
    calendar.time = Date(taskDataUsage.timestamp)
    // Start of the day the usage belongs to
    val to = GregorianCalendar()
    // clear() zeroes the hour, minute, second and millisecond, so only year, month and day remain;
    // for example, 15:30 on a given day becomes 00:00 of that day in the default time zone.
    to.clear()
    to.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
    to.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
    to.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
    val timeInMillis = to.timeInMillis
    // A row matches only if all five columns are equal, so each task gets one row per network
    // type, connection type, generation and day.
    val query = dataSource.queryItems(taskStatsTable, listOf("task_name", "network_type", "network_connection_type", "network_generation", "consumption_date"), listOf(taskDataUsage.taskName, taskDataUsage.networkType.toString(), taskDataUsage.networkConnectionType.toString(), taskDataUsage.networkGeneration.toString(), timeInMillis.toString())).firstOrNull()
    if (query != null) {
      // Usage columns are stored as strings, so each one is parsed to a long, the event's value is
      // added, and the sum is written back as a string.
      val foregroundDataUsage = query.foregroundDataUsage.toLong() + taskDataUsage.foregroundDataUsage
      val backgroundDataUsage = query.backgroundDataUsage.toLong() + taskDataUsage.backgroundDataUsage
      val foregroundUploadDataUsage = query.foregroundUploadDataUsage.toLong() + taskDataUsage.foregroundUploadDataUsage
      val backgroundUploadDataUsage = query.backgroundUploadDataUsage.toLong() + taskDataUsage.backgroundUploadDataUsage
      val foregroundDownloadDataUsage = query.foregroundDownloadDataUsage.toLong() + taskDataUsage.foregroundDownloadDataUsage
      val backgroundDownloadDataUsage = query.backgroundDownloadDataUsage.toLong() + taskDataUsage.backgroundDownloadDataUsage
      // An event counts as foreground when inForeground is above zero; only the matching count
      // goes up by one and the other count is copied unchanged.
      val value = StoredEvent(query.id, query.taskName, query.networkType, query.networkConnectionType, query.networkGeneration, timeInMillis.toString(), if (taskDataUsage.inForeground > 0) query.foregroundCount + 1 else query.foregroundCount, if (taskDataUsage.inForeground > 0) query.backgroundCount else query.backgroundCount + 1, foregroundDataUsage.toString(), backgroundDataUsage.toString(), foregroundDownloadDataUsage.toString(), backgroundDownloadDataUsage.toString(), foregroundUploadDataUsage.toString(), backgroundUploadDataUsage.toString(), query.reported)
      dataSource.updateById(taskStatsTable, taskStatsTable.toContentValues(value), value.id)
    } else {
      val to2 = mapper.convertBack(taskDataUsage)
      "addDataUsage: $to2"
      if (to2 != null) {
        val values = taskStatsTable.toContentValues(to2)
        // The consumption date is overwritten with the midnight value, so inserted rows use the
        // same date key that later lookups match on.
        values.put("consumption_date", timeInMillis)
        // The id is dropped so the insert does not carry one taken from the event.
        values.remove("id")
        dataSource.insert(taskStatsTable, values)
      } else {
        "Row to insert is null for $taskDataUsage"
      }
    }

    // Keep at most 2000 rows
    val rowsToRemove = dataSource.queryItems(taskStatsTable, emptyList(), emptyList()).map { it.id }.toMutableList()
    // With 2003 rows, size minus 2000 is 3, so the first three ids in query order are deleted.
    if (rowsToRemove.size - 2000 > 0) {
      dataSource.deleteByIds(taskStatsTable, rowsToRemove.take(rowsToRemove.size - 2000).toMutableList())
    }
  }

  public override fun getAll(): ArrayList<ReportEvent> {
    // mapNotNull drops rows for which the mapper returns null, so the result can be shorter than
    // the table.
    return ArrayList<ReportEvent>(dataSource.queryItems(taskStatsTable, emptyList(), emptyList()).mapNotNull({ mapper.convert(it as StoredEvent) }))
  }

  public override fun getByTask(task: Task): ArrayList<ReportEvent> {
    // Only rows whose task_name equals the task's name are returned.
    return ArrayList<ReportEvent>(dataSource.queryItems(taskStatsTable, listOf("task_name"), listOf(task.name)).mapNotNull({ mapper.convert(it) }))
  }
}
