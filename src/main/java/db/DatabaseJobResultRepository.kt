package db

import app.data.DataSource
import app.db.JobResultTable
import app.result.BaseResultMapper
import app.storage.JobResultRow
import job.JobResult
import org.json.JSONException
import org.json.JSONObject

/**
 * The results jobs left, kept in the SDK's provider under their task's name and read back through
 * the mapper of their job type.
 */
class DatabaseJobResultRepository(
    private val dataSource: DataSource,
    private val table: JobResultTable,
    private val mappers: Map<String, BaseResultMapper<out JobResult>>
) {

    /** A result of a job type with no mapper is not kept. */
    @Suppress("UNCHECKED_CAST")
    fun addResult(result: JobResult) {
        val json = (mappers[result.jobType] as BaseResultMapper<JobResult>?)?.map(result) ?: return
        dataSource.insert(table, table.toContentValues(JobResultRow(0, result.taskName, result.jobType, result.timeOfResult, json.toString())))
    }

    fun selectResults(tag: String): List<JobResultRow> = dataSource.queryItems(table, listOf("task_name"), listOf(tag))

    /** Rows of a job type with no mapper, or whose JSON does not read, are left out. */
    fun toJobResults(rows: List<JobResultRow>): List<JobResult> = rows.mapNotNull { row ->
        try {
            mappers[row.jobType]?.reverseMap(JSONObject(row.json))
        } catch (e: JSONException) {
            null
        }
    }
}
