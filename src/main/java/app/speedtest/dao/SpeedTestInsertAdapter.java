/*
 * Room insertion adapter for speed_test rows; it shares its column binding with the update adapter
 * through bindColumns, so both keep the same 18-column order.
 */
package app.speedtest.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import model.SpeedTestResult;

/**
 * Inserts a speed_test row. An id of 0 lets SQLite assign the next one.
 */
public final class SpeedTestInsertAdapter extends EntityInsertionAdapter<SpeedTestResult> {
    public SpeedTestInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        // Parameter 1 is the id and the other 17 follow the column list in order; OR ABORT makes a
        // constraint violation fail the statement.
        return "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`,`network_type`,`download_size`,`upload_size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, SpeedTestResult record) {
        // Reuses the update adapter's binder, whose positions 1..18 match this column list
        // exactly.
        SpeedTestUpdateAdapter.bindColumns(statement, record);
    }
}
