/*
 * Deletes rows whose time_in_millis is strictly below millis, bound as a string argument,
 * returning the count, or 0 without a client.
 */
package provider

import android.content.ContentProviderClient
import android.net.Uri

class DeleteOlderThan(
    private val uri: Uri,
    private val millis: Long
) : (ContentProviderClient?) -> Int {
    override fun invoke(client: ContentProviderClient?): Int {
        return client?.delete(uri, "time_in_millis<?", arrayOf(millis.toString())) ?: 0
    }
}
