/*
 * Defines the job_results table and maps its rows to and from JobResultRow, keeping the row's json
 * in the result column.
 */
package app.db

import android.content.ContentValues
import android.database.Cursor
import app.storage.JobResultRow

/** The results jobs left, one row per result. */
class JobResultTable : DatabaseTable<JobResultRow>("job_results") {

    override val createSql = "CREATE TABLE IF NOT EXISTS job_results (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "task_name TEXT NOT NULL, job_type TEXT NOT NULL, time INTEGER, result TEXT NOT NULL)"

    /**
     * Text columns that are null are read as empty strings.
     */
    override fun fromCursor(cursor: Cursor) = JobResultRow(
        getLong(cursor, "id"), getString(cursor, "task_name") ?: "", getString(cursor, "job_type") ?: "",
        getLong(cursor, "time"), getString(cursor, "result") ?: ""
    )

    /**
     * The id is not written, so AUTOINCREMENT assigns a new one on each insert.
     */
    override fun toContentValues(item: JobResultRow) = ContentValues().apply {
        put("task_name", item.taskName)
        put("job_type", item.jobType)
        put("time", item.time)
        put("result", item.json)
    }
}
