/*
 * Database access that works on any table: every method takes the DatabaseTable it acts on. The
 * generic list reads return that table's row type T, filtered by column names and values, and each
 * delete reports an Int count.
 */
package app.data

import android.content.ContentValues
import app.db.DatabaseTable

/**
 * Reads and writes the SDK's tables.
 */
interface DataSource {

    fun updateById(databaseTable: DatabaseTable<*>, contentValues: ContentValues, id: Long): Long

    fun getAllTaskNames(databaseTable: DatabaseTable<*>): ArrayList<String>

    fun <T> queryWhere(
        databaseTable: DatabaseTable<T>,
        projection: Array<String>?,
        columnNames: List<String>,
        columnValues: List<String>
    ): ArrayList<T>

    fun deleteAll(databaseTable: DatabaseTable<*>): Int

    fun deleteWhereIn(databaseTable: DatabaseTable<*>, columnName: String, names: List<String>): Int

    fun queryTaskIds(databaseTable: DatabaseTable<*>, selection: List<String>, selectionArgs: List<String>): ArrayList<Long>

    fun <T> queryItems(databaseTable: DatabaseTable<T>, columnNames: List<String>, columnValues: List<String>): ArrayList<T>

    fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues)

    fun deleteByIds(databaseTable: DatabaseTable<*>, ids: List<Long>): Int

    /**
     * The result is nullable, so callers must handle the case where no row is returned for the id.
     */
    fun <T> getById(databaseTable: DatabaseTable<T>, id: Long): T?

    fun deleteOlderThan(databaseTable: DatabaseTable<*>, millis: Long): Int
}
