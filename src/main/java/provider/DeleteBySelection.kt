/*
 * Deletes rows matching a prebuilt selection string with no bound arguments, returning the count,
 * or 0 without a client.
 */
package provider

import android.content.ContentProviderClient
import android.net.Uri

class DeleteBySelection(
    private val uri: Uri,
    private val selection: String
): (ContentProviderClient?) -> Int {
    override fun invoke(client: ContentProviderClient?): Int {
        return client?.delete(uri, selection, null) ?: 0
    }
}
