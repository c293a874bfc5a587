/*
 * Appends the task_id of the cursor's current row, read through databaseTable.getLong, to ids each
 * time it is invoked.
 */
package provider

import android.database.Cursor
import app.db.DatabaseTable

class TaskIdCollector(
    private val databaseTable: DatabaseTable<*>,
    private val ids: ArrayList<Long>
) : (Cursor) -> Unit {
    private val columnName = "task_id"

    override fun invoke(cursor: Cursor) {
        val id = databaseTable.getLong(cursor, columnName)
        ids.add(id)
    }
}
