package app.speedtest.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * The statement behind SpeedTestDaoImpl.setName, which binds it as 1 = name (or null), 2 = id,
 * so despite its name it sets the name of one test.
 */
public final class SpeedTestDeleteStatement extends SharedSQLiteStatement {
    public SpeedTestDeleteStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "UPDATE speed_test SET name = ? WHERE id = ?";
    }
}
