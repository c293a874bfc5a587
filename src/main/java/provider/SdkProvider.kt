/*
 * Serves one SQLite database through a ContentProvider. table(uri) takes the URI's last path
 * segment and accepts it only when it names a table in TABLES. Query, insert, update and delete
 * then go straight to the helper's database. onCreate must run first, because it sets the shared
 * helper and the SDK's application.
 */
package provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import app.db.DatabaseTable
import app.db.JobResultTable
import app.db.KeyValueTable
import app.db.TaskStatsTable
import app.db.TaskTable
import app.device.SdkApplication

/**
 * The SDK's ContentProvider: one SQLite database whose tables are served at
 * content://<authority>/<table name> (see app.sdk.SdkProviderUris).
 */
class SdkProvider : ContentProvider() {

    /**
     * Set in onCreate; any provider call before that throws UninitializedPropertyAccessException.
     */
    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // Providers start before the Application's onCreate: the SDK's locator gets its host here.
        SdkApplication.getInstance().application = context!!.applicationContext as Application
        // Constructing the helper opens nothing; SQLiteOpenHelper creates or upgrades the database
        // on the first readableDatabase or writableDatabase call.
        helper = Helper(context!!)
        return true
    }

    private fun table(uri: Uri): String {
        val name = uri.lastPathSegment
        require(TABLES.any { it.name == name }) { "Unknown table: $uri" }
        return name!!
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        helper.readableDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // CONFLICT_REPLACE deletes any existing row that clashes on a unique or primary key and
        // then inserts the new one. The call returns -1 on failure.
        val id = helper.writableDatabase.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE)
        // On success the new row id is appended, for example .../<table>/7; on failure the result
        // is null.
        return if (id < 0) null else Uri.withAppendedPath(uri, id.toString())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.update(table(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.delete(table(uri), selection, selectionArgs)

    /**
     * No MIME types are reported for any URI.
     */
    override fun getType(uri: Uri): String? = null

    private class Helper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            // Creates each table in TABLES with its own createSql statement, in list order.
            TABLES.forEach { db.execSQL(it.createSql) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Re-runs the create statements on the existing database; nothing is dropped or
            // migrated here.
            onCreate(db)
        }
    }

    companion object {
        const val DATABASE_NAME = "sdk_database"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have
         * the database.
         */
        const val VERSION = 2

        /** The tables of the SDK's database. */
        val TABLES: List<DatabaseTable<*>> = listOf(KeyValueTable(), TaskTable(), TaskStatsTable(), JobResultTable())
    }
}
