/*
 * Room update adapter for speed_test rows. bindColumns fills positions 1..18 in table order and is
 * shared with the insertion adapter, and bind adds the id again at 19 for the WHERE clause.
 * bindText handles the nullable text columns for both adapters.
 */
package app.speedtest.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import model.SpeedTestResult;

/**
 * Rewrites every column of the speed_test row with the record's id.
 */
public final class SpeedTestUpdateAdapter extends EntityDeletionOrUpdateAdapter<SpeedTestResult> {
    public SpeedTestUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        // There are 19 placeholders: 1..18 set every column, including id, and 19 selects the row,
        // so binding record.id in both places leaves the id unchanged.
        return "UPDATE OR ABORT `speed_test` SET `id` = ?,`name` = ?,`time` = ?,`latitude` = ?,`longitude` = ?,`connection_type` = ?,`network_name_sim` = ?,`network_name` = ?,`latency` = ?,`download_speed` = ?,`upload_speed` = ?,`public_ip` = ?,`internal_ip` = ?,`ssid` = ?,`app_performance` = ?,`network_type` = ?,`download_size` = ?,`upload_size` = ? WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, SpeedTestResult record) {
        bindColumns(statement, record);
        // Fills the WHERE id = ? parameter so that the update hits the record's own row.
        statement.bindLong(19, record.id);
    }

    /** Binds the 18 columns at 1..18 in table order. */
    static void bindColumns(SupportSQLiteStatement statement, SpeedTestResult record) {
        // In the insert query this position is wrapped in nullif(?, 0), so an id of 0 is bound
        // here as NULL.
        statement.bindLong(1, record.id);
        bindText(statement, 2, record.name);
        statement.bindLong(3, record.time);
        statement.bindDouble(4, record.latitude);
        statement.bindDouble(5, record.longitude);
        statement.bindLong(6, record.connectionType);
        // By column order, networkName goes to network_name_sim at 7 and networkNameCommon goes to
        // network_name at 8.
        bindText(statement, 7, record.networkName);
        bindText(statement, 8, record.networkNameCommon);
        statement.bindLong(9, record.latency);
        statement.bindLong(10, record.downloadSpeed);
        statement.bindLong(11, record.uploadSpeed);
        bindText(statement, 12, record.publicIp);
        bindText(statement, 13, record.internalIp);
        bindText(statement, 14, record.ssid);
        bindText(statement, 15, record.appPerformanceData);
        statement.bindLong(16, record.networkType);
        // dlBytesEstimate and ulBytesEstimate fill download_size and upload_size.
        statement.bindLong(17, record.dlBytesEstimate);
        statement.bindLong(18, record.ulBytesEstimate);
    }

    /**
     * A null text value is bound as SQL NULL instead of being passed to bindString.
     */
    static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
