/*
 * Defines the tasks table and maps its rows to and from JobRecord, one column per constructor
 * argument in order. Three helpers read a column as Int, as Boolean or as non-null text.
 * device_location is the only text column kept nullable. The UNIQUE task_name column is filled
 * from the record's uniqueTag.
 */
package app.db

import android.content.ContentValues
import android.database.Cursor
import app.storage.JobRecord

/**
 * The tasks the scheduler keeps, one row per task name.
 */
class TaskTable : DatabaseTable<JobRecord>("tasks") {

    /**
     * id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a deleted
     * row. Because task_name is UNIQUE, a second row with the same name is a constraint conflict.
     */
    override val createSql = "CREATE TABLE IF NOT EXISTS tasks (id INTEGER PRIMARY KEY, task_name TEXT NOT NULL UNIQUE, " +
        "type TEXT, triggers TEXT, conditions TEXT, start_delay INTEGER, end_delay INTEGER, interval INTEGER, retries INTEGER, " +
        "endpoints TEXT, policy TEXT, backoff INTEGER, flag_f INTEGER, flag_g INTEGER, flag_h INTEGER, flag_i INTEGER, state TEXT, " +
        "flag_k INTEGER, flag_l INTEGER, flag_m INTEGER, duplicate_allowed INTEGER, require_charge INTEGER, label TEXT, " +
        "force_run INTEGER, data_limit_kb INTEGER, data_limit_days INTEGER, is_persistent INTEGER, app_status INTEGER, tags TEXT, " +
        "retry_count INTEGER, device_location TEXT, extra TEXT)"

    /**
     * toInt keeps only the low 32 bits, so a stored 4294967297 reads as 1.
     */
    private fun int(cursor: Cursor, column: String) = getLong(cursor, column).toInt()
    /**
     * Any non-zero value counts as true, so a stored 2 reads as true just as 1 does.
     */
    private fun bool(cursor: Cursor, column: String) = getLong(cursor, column) != 0L
    private fun text(cursor: Cursor, column: String) = getString(cursor, column) ?: ""

    /**
     * The arguments are positional, so reordering JobRecord's parameters or this list would
     * quietly misplace columns of the same type, such as the flag longs.
     */
    override fun fromCursor(cursor: Cursor) = JobRecord(
        getLong(cursor, "id"), text(cursor, "task_name"), text(cursor, "type"), text(cursor, "triggers"),
        text(cursor, "conditions"), getLong(cursor, "start_delay"), getLong(cursor, "end_delay"), getLong(cursor, "interval"),
        int(cursor, "retries"), text(cursor, "endpoints"), text(cursor, "policy"), getLong(cursor, "backoff"),
        getLong(cursor, "flag_f"), getLong(cursor, "flag_g"), int(cursor, "flag_h"), bool(cursor, "flag_i"), text(cursor, "state"),
        bool(cursor, "flag_k"), bool(cursor, "flag_l"), getLong(cursor, "flag_m"), bool(cursor, "duplicate_allowed"),
        bool(cursor, "require_charge"), text(cursor, "label"), bool(cursor, "force_run"), getLong(cursor, "data_limit_kb"),
        getLong(cursor, "data_limit_days"), bool(cursor, "is_persistent"), int(cursor, "app_status"), text(cursor, "tags"),
        int(cursor, "retry_count"), getString(cursor, "device_location"), text(cursor, "extra")
    )

    override fun toContentValues(item: JobRecord) = ContentValues().apply {
        put("id", item.id)
        put("task_name", item.uniqueTag)
        put("type", item.type)
        put("triggers", item.triggers)
        put("conditions", item.conditions)
        put("start_delay", item.startDelay)
        put("end_delay", item.endDelay)
        put("interval", item.interval)
        put("retries", item.retries)
        put("endpoints", item.endpoints)
        put("policy", item.policy)
        put("backoff", item.backoff)
        put("flag_f", item.flagF)
        put("flag_g", item.flagG)
        put("flag_h", item.flagH)
        // Booleans such as flag_i are written as true or false, SQLite stores them as 1 or 0, and
        // bool reads them back.
        put("flag_i", item.flagI)
        put("state", item.state)
        put("flag_k", item.flagK)
        put("flag_l", item.flagL)
        put("flag_m", item.flagM)
        put("duplicate_allowed", item.duplicateAllowed)
        put("require_charge", item.requireCharge)
        put("label", item.label)
        put("force_run", item.forceRun)
        put("data_limit_kb", item.dataLimitKb)
        put("data_limit_days", item.dataLimitDays)
        put("is_persistent", item.isPersistent)
        put("app_status", item.appStatus)
        put("tags", item.tags)
        put("retry_count", item.retryCount)
        // The record's location JSON goes in as it is, null included, which matches the nullable
        // read in fromCursor.
        put("device_location", item.deviceLocationJson)
        put("extra", item.extra)
    }
}
