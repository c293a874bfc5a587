/*
 * Updates rows matching id=? with values, taking ids as the bound arguments, and widens the
 * provider's Int count to Long, or returns 0 when no client was acquired.
 */
package provider

import android.content.ContentProviderClient
import android.content.ContentValues
import android.net.Uri

class UpdateById(
    private val uri: Uri,
    private val values: ContentValues,
    private val ids: Array<String>
) : (ContentProviderClient?) -> Long {
    override fun invoke(client: ContentProviderClient?): Long {
        return client?.update(uri, values, "id=?", ids)?.toLong() ?: 0L
    }
}
