/*
 * Deletes rows matching a prebuilt selection with no bound arguments, returning the count, or 0
 * when no client was acquired.
 */
package provider

import android.content.ContentProviderClient
import android.net.Uri

class DeleteByIdList(
    private val uri: Uri,
    private val selection: String
) : (ContentProviderClient?) -> Int {
    override fun invoke(client: ContentProviderClient?): Int {
        return client?.delete(uri, selection, null) ?: 0
    }
}
