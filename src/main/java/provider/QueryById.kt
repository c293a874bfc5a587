/*
 * Queries all columns of rows whose id equals the given id; the caller owns the returned cursor
 * and must close it.
 */
package provider

import android.content.ContentProviderClient
import android.database.Cursor
import android.net.Uri

class QueryById(
    private val uri: Uri,
    private val id: Long
) : (ContentProviderClient?) -> Cursor? {
    override fun invoke(client: ContentProviderClient?): Cursor? {
        return client?.query(uri, null, "id=?", arrayOf(id.toString()), null)
    }
}
