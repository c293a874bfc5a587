/*
 * Defines the key_value table, keyed by a text id, and maps its rows to and from KeyValueEntry.
 */
package app.db

import android.content.ContentValues
import android.database.Cursor
import app.entity.KeyValueEntry

class KeyValueTable : DatabaseTable<KeyValueEntry>("key_value") {

    override val createSql = "CREATE TABLE IF NOT EXISTS key_value (id TEXT PRIMARY KEY, value TEXT NOT NULL)"

    /**
     * Both columns are read with !!, so a null in either one throws NullPointerException.
     */
    override fun fromCursor(cursor: Cursor) = KeyValueEntry(getString(cursor, "id")!!, getString(cursor, "value")!!)

    override fun toContentValues(item: KeyValueEntry) = ContentValues().apply {
        put("id", item.id)
        put("value", item.value)
    }
}
