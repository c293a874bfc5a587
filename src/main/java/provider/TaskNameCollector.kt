/*
 * Appends the current row's task_name, read through databaseTable.getString, to names, and skips
 * rows where that value is null.
 */
package provider

import android.database.Cursor
import app.db.DatabaseTable

class TaskNameCollector(
    private val databaseTable: DatabaseTable<*>,
    private val names: ArrayList<String>
): (Cursor) -> Unit {
    private val columnName = "task_name"

    override fun invoke(cursor: Cursor) {
        val name = databaseTable.getString(cursor, columnName)
        name?.let { names.add(it) }
    }
}
