package app.db

import android.content.ContentValues
import android.database.Cursor

/**
 * One table of the SDK's database: its name, how it is created, and how its rows map to [T].
 */
abstract class DatabaseTable<T>(val name: String) {

    /** The SQL that creates the table. */
    abstract val createSql: String

    abstract fun fromCursor(cursor: Cursor): T

    abstract fun toContentValues(item: T): ContentValues

    /** Called after rows were deleted; tables that keep a view of their rows refresh it. */
    open fun notifyChanged() {}

    fun getLong(cursor: Cursor, columnName: String): Long = cursor.getLong(cursor.getColumnIndexOrThrow(columnName))

    fun getString(cursor: Cursor, columnName: String): String? = cursor.getString(cursor.getColumnIndexOrThrow(columnName))
}
