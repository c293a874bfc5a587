/*
 * Defines the task_stats table and maps its rows to and from StoredEvent in constructor order.
 * Every column except id, the two counts and reported is read as text, with null becoming an empty
 * string. The counts are narrowed from Long to Int, and reported becomes a Boolean.
 */
package app.db

import android.content.ContentValues
import android.database.Cursor
import app.entity.StoredEvent

/** The data tasks used, one row per task, network and day. */
class TaskStatsTable : DatabaseTable<StoredEvent>("task_stats") {

    /**
     * Numeric columns are declared INTEGER even where fromCursor reads them as text. SQLite's
     * cursor returns an integer as its decimal text, so 2048 reads as "2048".
     */
    override val createSql = "CREATE TABLE IF NOT EXISTS task_stats (id INTEGER PRIMARY KEY AUTOINCREMENT, task_name TEXT NOT NULL, " +
        "network_type INTEGER, network_connection_type INTEGER, network_generation INTEGER, consumption_date INTEGER, " +
        "foreground_count INTEGER, background_count INTEGER, foreground_data_usage INTEGER, background_data_usage INTEGER, " +
        "foreground_download_data_usage INTEGER, background_download_data_usage INTEGER, foreground_upload_data_usage INTEGER, " +
        "background_upload_data_usage INTEGER, reported INTEGER)"

    private fun text(cursor: Cursor, column: String) = getString(cursor, column) ?: ""

    /**
     * The arguments are positional, so they must follow StoredEvent's constructor order. A swap
     * between two string columns would compile and go unnoticed.
     */
    override fun fromCursor(cursor: Cursor) = StoredEvent(
        getLong(cursor, "id"), text(cursor, "task_name"), text(cursor, "network_type"), text(cursor, "network_connection_type"),
        text(cursor, "network_generation"), text(cursor, "consumption_date"), getLong(cursor, "foreground_count").toInt(),
        getLong(cursor, "background_count").toInt(), text(cursor, "foreground_data_usage"), text(cursor, "background_data_usage"),
        text(cursor, "foreground_download_data_usage"), text(cursor, "background_download_data_usage"),
        text(cursor, "foreground_upload_data_usage"), text(cursor, "background_upload_data_usage"), getLong(cursor, "reported") != 0L
    )

    /**
     * Unlike the job-results table, this also writes the item's id.
     */
    override fun toContentValues(item: StoredEvent) = ContentValues().apply {
        put("id", item.id)
        put("task_name", item.taskName)
        put("network_type", item.networkType)
        put("network_connection_type", item.networkConnectionType)
        put("network_generation", item.networkGeneration)
        put("consumption_date", item.consumptionDate)
        put("foreground_count", item.foregroundCount)
        put("background_count", item.backgroundCount)
        put("foreground_data_usage", item.foregroundDataUsage)
        put("background_data_usage", item.backgroundDataUsage)
        put("foreground_download_data_usage", item.foregroundDownloadDataUsage)
        put("background_download_data_usage", item.backgroundDownloadDataUsage)
        put("foreground_upload_data_usage", item.foregroundUploadDataUsage)
        put("background_upload_data_usage", item.backgroundUploadDataUsage)
        // reported is written as a Boolean, which SQLite stores as 1 or 0, and the non-zero test
        // in fromCursor turns it back into a Boolean.
        put("reported", item.reported)
    }
}
