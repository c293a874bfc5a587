/*
 * Implements DataSource by turning each table operation into a small callable object that runs
 * against a ContentProviderClient acquired for the table's URI. Each public method resolves the
 * URI through sdkProviderUris, builds a selection string and hands the action to
 * executeTransaction. That method acquires the client, runs the action, frees the client and
 * reports any exception to crashReporter, returning null in that case, which callers map to 0 or
 * an empty result. The delete methods call notifyChanged on the table after the provider call,
 * whether or not any row was removed.
 */
package provider

import android.annotation.SuppressLint
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.crash.CrashReporter
import app.data.DataSource
import app.db.DatabaseTable
import app.device.DeviceSdk
import app.sdk.SdkProviderUris

/**
 * crashReporter is public so that ReadAllItems can report its own read failures through this
 * instance.
 */
class ContentProviderDataSource(
    private val contentResolver: ContentResolver,
    private val sdkProviderUris: SdkProviderUris,
    private val deviceSdk: DeviceSdk,
    val crashReporter: CrashReporter
): DataSource {

    override fun updateById(
        databaseTable: DatabaseTable<*>,
        contentValues: ContentValues,
        id: Long
    ): Long {
        val uri = sdkProviderUris.uriFor(databaseTable)
        // The id becomes the single bound argument for the "id=?" selection in UpdateById; a
        // failed transaction or a missing client yields 0.
        val ids = arrayOf(id.toString())
        return executeTransaction(contentResolver,uri, UpdateById(uri, contentValues, ids)) ?: 0L
    }

    override fun getAllTaskNames(databaseTable: DatabaseTable<*>): ArrayList<String> {
        val taskNames = ArrayList<String>()
        // TaskNameCollector appends into taskNames as queryDistinct walks the cursor, so the
        // returned list is filled by side effect; empty selection lists mean no filter.
        val collector = TaskNameCollector(databaseTable, taskNames)
        queryDistinct(
            databaseTable = databaseTable,
            columnName = "task_name",
            selection = emptyList(),
            selectionArgs = emptyList(),
            function = collector
        )
        return taskNames
    }

    /**
     * Each name in columnNames pairs with the value at the same index in columnValues as a bound
     * argument, and rows come back ordered by id. Example: names [a, a] with values [1, 2] give "a
     * = ? OR a = ?" with args [1, 2]; with either list empty the selection is null and every row
     * is read.
     */
    override fun <T> queryWhere(
        databaseTable: DatabaseTable<T>,
        projection: Array<String>?,
        columnNames: List<String>,
        columnValues: List<String>
    ): ArrayList<T> {
        val items: ArrayList<T> = arrayListOf()
        val uri = sdkProviderUris.uriFor(databaseTable)
        val where = buildWhereClause(columnNames, columnValues)
        val selectionArgs = columnValues.toTypedArray()

        val transaction = ReadAllItems(
            uri = uri,
            projection = projection,
            selection = where,
            selectionArgs = selectionArgs,
            dataSource = this,
            databaseTable = databaseTable,
            items = items
        )

        // The result is ignored because items is filled in place; if reading fails partway, the
        // rows added before the error stay in the list.
        executeTransaction(contentResolver, uri, transaction)

        return items
    }

    override fun deleteAll(databaseTable: DatabaseTable<*>): Int {
        val uri = sdkProviderUris.uriFor(databaseTable)

        "Delete all items uri: $uri"

        // A null selection makes the provider delete every row of the table.
        val deleteCount = executeTransaction(contentResolver,uri,
            DeleteAll(uri)) ?: 0
        databaseTable.notifyChanged()
        return deleteCount
    }

    override fun deleteWhereIn(databaseTable: DatabaseTable<*>, columnName: String, names: List<String>): Int {
        // The early return keeps inClause from reading the first element of an empty list.
        if (names.isEmpty()){
            return 0
        }

        val uri = sdkProviderUris.uriFor(databaseTable)
        // Values are written into the SQL rather than bound; for example name with [a, b'c] gives
        // name IN ('a', 'b''c').
        val selection = inClause(columnName, names)

        val deleteCount = executeTransaction(contentResolver,uri,
            DeleteByIdList(uri, selection)) ?: 0
        databaseTable.notifyChanged()
        return deleteCount
    }

    /**
     * selection holds column names and selectionArgs their values, joined by buildWhereClause with
     * the same AND/OR rule as queryWhere.
     */
    override fun queryTaskIds(
        databaseTable: DatabaseTable<*>,
        selection: List<String>,
        selectionArgs: List<String>
    ): ArrayList<Long> {
        val taskIds = ArrayList<Long>()
        queryDistinct(
            databaseTable = databaseTable,
            columnName = "task_id",
            selection = selection,
            selectionArgs = selectionArgs,
            function = TaskIdCollector(databaseTable, taskIds)
        )
        return taskIds
    }

    override fun <T> queryItems(
        databaseTable: DatabaseTable<T>,
        columnNames: List<String>,
        columnValues: List<String>
    ): ArrayList<T> {
        // A null projection asks the provider for all columns.
        return queryWhere(databaseTable, null, columnNames, columnValues)
    }

    override fun insert(
        databaseTable: DatabaseTable<*>,
        contentValues: ContentValues
    ) {
        val uri = sdkProviderUris.uriFor(databaseTable)
        // The URI of the new row from InsertAction is discarded, and failures are only reported,
        // not passed to the caller.
        executeTransaction(contentResolver,uri, InsertAction(uri, contentValues))
    }

    override fun deleteByIds(databaseTable: DatabaseTable<*>, ids: List<Long>): Int {
        if (ids.isEmpty()){
            return 0
        }

        val uri = sdkProviderUris.uriFor(databaseTable)
        // Long ids are not quoted, so [3, 7] gives id IN (3, 7).
        val selection = inClause("id", ids)

        val deleteCount = executeTransaction(contentResolver,uri, DeleteBySelection(uri, selection)) ?: 0
        databaseTable.notifyChanged()
        return deleteCount
    }

    override fun <T> getById(
        databaseTable: DatabaseTable<T>,
        id: Long
    ): T? {
        val uri = sdkProviderUris.uriFor(databaseTable)
        // Null here covers a caught exception, a missing client and a provider that returned no
        // cursor.
        val cursor = executeTransaction(contentResolver,uri, QueryById(uri, id)) ?: return null
        // use closes the cursor even on the return from inside the block; only the first row is
        // mapped, and fromCursor runs outside executeTransaction, so its exceptions reach the
        // caller.
        cursor.use {
            if (it.moveToFirst()){
              return databaseTable.fromCursor(it)
            }
        }
        return null
    }

    override fun deleteOlderThan(databaseTable: DatabaseTable<*>, millis: Long): Int {
        val uri = sdkProviderUris.uriFor(databaseTable)

        // Rows with time_in_millis below millis are removed, so millis is a cutoff timestamp, not
        // an age.
        val deletedCount = executeTransaction(contentResolver, uri, DeleteOlderThan(uri, millis)) ?: 0
        databaseTable.notifyChanged()

        return deletedCount
    }

    // Joins the conditions with AND when the columns differ, with OR when they all name the same column
    private fun buildWhereClause(
        columnNames: List<String>,
        columnValues: List<String>
    ): String? {
        if (columnNames.isEmpty() || columnValues.isEmpty()){
            return null
        }

        // For example [a, b, a] gives "a = ? AND b = ? AND a = ?", while [a, a] gives "a = ? OR a
        // = ?".
        val anyDifferentFirst = columnNames.any { it != columnNames.first() }

        val sb = StringBuilder()
        columnNames.forEachIndexed { index, column ->
            sb.append("$column = ?")

            if (index < columnNames.size - 1){
                sb.append(if (anyDifferentFirst) " AND " else " OR ")
            }
        }

        return sb.toString()
    }

    /**
     * NewApi is suppressed because close() is called only when deviceSdk reports Nougat or later;
     * older releases use release().
     */
    @SuppressLint("NewApi")
    private fun <T> executeTransaction(
        contentResolver: ContentResolver,
        uri: Uri,
        function: (ContentProviderClient?) -> T
    ): T? {
        // The outer try catches failures from acquiring the client, from the action and from
        // freeing it; the inner finally frees the client whether the action returns or throws, and
        // each action handles the null client that acquisition can return.
        try {
            val client = contentResolver.acquireContentProviderClient(uri)
            val returnValue = try {
                function(client)
            } finally {
                if (deviceSdk.isAtLeastNougat()) {
                    client?.close()
                } else {
                    client?.release()
                }
            }

            return returnValue
        } catch (e: Exception){
            crashReporter.report(e, "Exception when executing transaction in ContentProviderDataBaseSource")
            return null
        }
    }

    private fun queryDistinct(
        databaseTable: DatabaseTable<*>,
        columnName: String,
        selection: List<String>,
        selectionArgs: List<String>,
        function: Cursor.() -> Unit
    ): ArrayList<Any?>{
        val items = arrayListOf<Any?>()
        val uri = sdkProviderUris.uriFor(databaseTable)

        val projection = arrayOf("DISTINCT $columnName")
        val where = buildWhereClause(selection, selectionArgs)
        val selectionArgsArr = selectionArgs.toTypedArray()

        val queryCursorAction = QueryWithCursorAction(
            uri = uri,
            projection = projection,
            selection = where,
            selectionArgs = selectionArgsArr,
            action = function
        )

        // The caller only sees results through the collector passed as function.
        executeTransaction(contentResolver, uri, queryCursorAction)

        return items
    }

    companion object {
        /**
         * Only the first element's type decides quoting, so the list must be non-empty and all
         * elements are treated alike, either all quoted as strings or all written with toString.
         */
        fun inClause(columnName: String, items: List<Any>): String {
            var singleQuoteFunction: SingleQuoteFunction? = null

            return if (items[0] is String) {
                singleQuoteFunction = SingleQuoteFunction()
                items.joinToString(
                    prefix = "$columnName IN (",
                    postfix = ")",
                    transform = singleQuoteFunction
                )
            } else {
                items.joinToString(prefix = "$columnName IN (", postfix = ")")
            }
        }
    }
}
