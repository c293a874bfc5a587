/*
 * Deletes every row at uri, returning the count, or 0 when no client was acquired.
 */
package provider

import android.content.ContentProviderClient
import android.net.Uri

class DeleteAll(private val uri: Uri): (ContentProviderClient?) -> Int {
    override fun invoke(client: ContentProviderClient?): Int {
        return client?.delete(uri, null, null) ?: 0
    }
}
