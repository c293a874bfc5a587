/*
 * Queries rows sorted by id and maps each one through databaseTable.fromCursor into the caller's
 * items list, which is its only output. Query and mapping errors are caught here and reported
 * through dataSource's crashReporter, so executeTransaction still sees Unit and items keeps any
 * rows added before the failure.
 */
package provider

import android.content.ContentProviderClient
import android.net.Uri
import app.db.DatabaseTable

class ReadAllItems<T>(
    private val uri: Uri,
    private val projection: Array<String>?,
    private val selection: String?,
    private val selectionArgs: Array<String>?,
    private val dataSource: ContentProviderDataSource,
    private val databaseTable: DatabaseTable<T>,
    private val items: ArrayList<T>
): (ContentProviderClient?) -> Unit? {

    override fun invoke(client: ContentProviderClient?): Unit? {
        // Null means no client was acquired, and items stays untouched.
        if (client == null){
            return null
        }

        try {

            val cursor = client.query(uri, projection, selection, selectionArgs, "id") ?: return null
            cursor.use {
                // moveToFirst returns false on an empty result, leaving items unchanged.
                if (cursor.moveToFirst()){
                    do {
                        items.add(databaseTable.fromCursor(cursor))
                    }while (cursor.moveToNext())
                }
            }
        } catch (e: Exception){
            dataSource.crashReporter
                .report(e, "Exception when reading All items from ContentProviderDatabaseDataSource")
        }

        return Unit
    }
}
