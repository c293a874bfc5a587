/*
 * Offers the SqliteProgram binding interface over two backends, chosen by kind. Each bind method
 * switches on kind, so callers use one API for both. The constructor shown wraps an Android
 * SQLiteProgram and fixes kind to 1.
 */
package app.dispatch

import android.database.sqlite.SQLiteProgram
import sqlite.SqliteProgram

// Kind 0 collects bound values in the list held by delegate; kind 1 binds them to an SQLiteProgram.
open class SQLiteProgramWrapper : SqliteProgram {
    val kind: Int
    val delegate: Any

    constructor(delegate: SQLiteProgram) {
        kind = 1
        this.delegate = delegate
    }

    final override fun bindLong(index: Int, value: Long) {
        when (kind) {
            0 -> bindValue(index, value)
            else -> (delegate as SQLiteProgram).bindLong(index, value)
        }
    }

    /**
     * Takes the value before the index, unlike the other bind methods, but passes them to
     * SQLiteProgram.bindDouble in index-then-value order.
     */
    final override fun bindDouble(value: Double, index: Int) {
        when (kind) {
            0 -> bindValue(index, value)
            else -> (delegate as SQLiteProgram).bindDouble(index, value)
        }
    }

    final override fun bindNull(index: Int) {
        when (kind) {
            0 -> bindValue(index, null)
            else -> (delegate as SQLiteProgram).bindNull(index)
        }
    }

    fun bindBlob2(value: ByteArray, index: Int) {
        when (kind) {
            0 -> bindValue(index, value)
            else -> (delegate as SQLiteProgram).bindBlob(index, value)
        }
    }

    /**
     * In list mode there is nothing to release, so close does nothing.
     */
    final override fun close() {
        when (kind) {
            0 -> return
            else -> (delegate as SQLiteProgram).close()
        }
    }

    final override fun bindString(index: Int, value: String) {
        when (kind) {
            0 -> bindValue(index, value)
            else -> (delegate as SQLiteProgram).bindString(index, value)
        }
    }

    fun bindValue(index: Int, value: Any?) {
        // SQLite parameter indexes start at 1, so index 3 maps to list slot 2.
        val position = index - 1
        val values = delegate as MutableList<Any?>
        // Pads the list with nulls up to position. Binding index 3 into an empty list adds slots 0
        // to 2 and then sets slot 2, and any gaps stay null.
        if (position >= values.size) {
            for (i in values.size..position) {
                values.add(null)
            }
        }
        values[position] = value
    }
}
