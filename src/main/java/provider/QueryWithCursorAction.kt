/*
 * Runs a query sorted by id and applies action to each row in turn, closing the cursor afterwards.
 * It returns null when there is no client or the provider returns no cursor, and Unit otherwise.
 */
package provider

import android.content.ContentProviderClient
import android.database.Cursor
import android.net.Uri

class QueryWithCursorAction(
    private val uri: Uri,
    private val projection: Array<String>?,
    private val selection: String?,
    private val selectionArgs: Array<String>?,
    private val action: Cursor.() -> Unit
) : (ContentProviderClient?) -> Unit? {
    override fun invoke(client: ContentProviderClient?): Unit? {
        if (client == null){
            return null
        }

        val cursor = client.query(uri, projection, selection, selectionArgs, "id") ?: return null

        cursor.use {
            // moveToFirst guards an empty result, so action never runs when no rows match;
            // exceptions from the query or from action propagate to executeTransaction.
            if (cursor.moveToFirst()){
                do {
                    action(cursor)
                }while (cursor.moveToNext())
            }
        }

        return Unit
    }
}
