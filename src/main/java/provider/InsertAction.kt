/*
 * Inserts values at uri and returns the URI the provider gives for the new row, or null when no
 * client was acquired.
 */
package provider

import android.content.ContentProviderClient
import android.content.ContentValues
import android.net.Uri

class InsertAction(
    private val uri: Uri,
    private val values: ContentValues
) : (ContentProviderClient?) -> Uri? {
    override fun invoke(client: ContentProviderClient?): Uri? {
        return client?.insert(uri, values)
    }
}
