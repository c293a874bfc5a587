package app.sdk

import android.net.Uri
import app.db.DatabaseTable

/**
 * One content://<authority>/<table> Uri for each table of the SDK's provider.
 */
class SdkProviderUris(private val authority: String) {

    fun uriFor(databaseTable: DatabaseTable<*>): Uri = Uri.parse("content://$authority/${databaseTable.name}")
}
