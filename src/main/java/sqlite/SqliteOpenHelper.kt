/*
 * A Factory turns a Configuration, which holds a context, a database name and a Callback, into a
 * SqliteOpenHelper that hands out a writable connection and is Closeable. The Callback carries the
 * schema version, declares the lifecycle hooks an implementation supplies and offers a static way
 * to remove a database file.
 */
package sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import framework.SqliteDatabase
import java.io.Closeable
import java.io.File
import kotlin.jvm.JvmField
import kotlin.text.g

interface SqliteOpenHelper : Closeable {
    val databaseName: String?
    fun setWriteAheadLoggingEnabled(enabled: Boolean)
    fun getWritableDatabase(): DatabaseConnection
    override fun close()

    interface Factory {
        fun create(configuration: Configuration): SqliteOpenHelper
    }

    class Configuration(
        @JvmField val context: Context,
        @JvmField val name: String?,
        @JvmField val callback: Callback,
    ) {
        /**
         * Both flags are false for every Configuration, since no constructor parameter sets them.
         */
        @JvmField val useNoBackupDirectory: Boolean = false
        @JvmField val allowDataLoss: Boolean = false
    }

    abstract class Callback(
        @JvmField val version: Int,
    ) {

        abstract fun onConfigure(db: SqliteDatabase)
        abstract fun onCreate(db: SqliteDatabase)
        abstract fun onUpgrade(db: SqliteDatabase, oldVersion: Int, newVersion: Int)
        abstract fun onDowngrade(db: SqliteDatabase, oldVersion: Int, newVersion: Int)
        abstract fun onOpen(db: SqliteDatabase)

        companion object {
            @JvmStatic
            fun deleteDatabase(databaseName: String) {
                if (g(databaseName, ":memory:")) {
                    return
                }
                // A blank name has no file to delete.
                if (databaseName.trim { it <= ' ' }.isEmpty()) {
                    return
                }
                try {
                    // java.io.File resolves a relative name against the working directory, not the
                    // app's database folder, and the boolean result is dropped.
                    SQLiteDatabase.deleteDatabase(File(databaseName))
                } catch (ex: Exception) {
                    // A failed deletion is ignored.
                }
            }
        }
    }
}
