/*
 * convert parses the string columns of a stored row into numbers; convertBack writes every number
 * back as a string, passes 0 as the id, and turns inForeground into two 0/1 flags.
 */
package app.mapper

import app.entity.StoredEvent
import app.model.ReportEvent

/** Maps a run's data usage to a task stats row and back; a row whose numbers don't read gives null. */
class TaskStatsMapper {

    /**
     * Any numeric column that isn't a whole number, e.g. "12.5", makes the whole row map to null.
     * foregroundCount is passed through without parsing.
     */
    fun convert(row: StoredEvent): ReportEvent? = try {
        ReportEvent(
            row.consumptionDate.toLong(), row.taskName, row.networkType.toInt(), row.networkConnectionType.toInt(),
            row.networkGeneration.toInt(), row.foregroundCount, row.foregroundDataUsage.toLong(), row.backgroundDataUsage.toLong(),
            row.foregroundUploadDataUsage.toLong(), row.backgroundUploadDataUsage.toLong(),
            row.foregroundDownloadDataUsage.toLong(), row.backgroundDownloadDataUsage.toLong()
        )
    } catch (e: NumberFormatException) {
        null
    }

    /**
     * An inForeground above zero writes 1 then 0 into the two flag columns; zero or below writes 0
     * then 1.
     */
    fun convertBack(event: ReportEvent): StoredEvent? = StoredEvent(
        0, event.taskName, event.networkType.toString(), event.networkConnectionType.toString(), event.networkGeneration.toString(),
        event.timestamp.toString(), if (event.inForeground > 0) 1 else 0, if (event.inForeground > 0) 0 else 1,
        event.foregroundDataUsage.toString(), event.backgroundDataUsage.toString(), event.foregroundDownloadDataUsage.toString(),
        event.backgroundDownloadDataUsage.toString(), event.foregroundUploadDataUsage.toString(),
        event.backgroundUploadDataUsage.toString(), false
    )
}
