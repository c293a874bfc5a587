/*
 * Shared SQL statement that sets the name of one speed_test row; it runs the same query as
 * SpeedTestDeleteStatement.
 */
package app.speedtest.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Renames one test: 1 = name (or null), 2 = id.
 */
public final class SpeedTestNameUpdateStatement extends SharedSQLiteStatement {
    public SpeedTestNameUpdateStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "UPDATE speed_test SET name = ? WHERE id = ?";
    }
}
