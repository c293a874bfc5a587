/*
 * Keeps the chosen apps as name and position rows. insert writes one row and replaces any row it
 * conflicts with, deleteAll empties the table, and getAll reads the rows back sorted by position.
 * The write statements are compiled once and reused. Each write runs in its own transaction, and
 * every method first asserts that it is not inside a suspending transaction.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.speedtest.dao.ChosenAppDao;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.AppSlotEntity;

/**
 * Reads and writes the app_choice table, in the same way SpeedTestDaoImpl does for speed_test.
 */
public final class ChosenAppDaoImpl implements ChosenAppDao {
    public final RoomDatabase database;
    /**
     * Builds the INSERT once and binds each entity's fields into it per call.
     */
    public final EntityInsertionAdapter<AppSlotEntity> insertAdapter;
    /**
     * A pooled DELETE statement, reused between calls through acquire and release.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public ChosenAppDaoImpl(SpeedTestDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AppSlotEntity>(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AppSlotEntity entity) {
                // bindString does not accept null, so a null name goes through bindNull instead.
                if (entity.name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.name);
                }
                // Index 2 is the second placeholder, position; the indexes follow the column order
                // in the query.
                statement.bindLong(2, entity.position);
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM app_choice";
            }
        };
    }

    @Override
    public final void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in the finally block, so the statement goes
        // back to the pool even when the delete throws.
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            // Reached only if the delete did not throw; otherwise endTransaction rolls the change
            // back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }
    }

    @Override
    public final void insert(AppSlotEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(entity);
            // As with deleteAll, an exception skips this line, so the insert is not committed.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final List<AppSlotEntity> getAll() {
        // The query has no bind arguments, hence the count of 0; ORDER BY position returns the
        // slots in order.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM app_choice ORDER BY position", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            // Both lookups throw if the column is missing, before any row is read.
            int nameCol = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int positionCol = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            // Sized to the row count; an empty table gives an empty list, not null.
            List<AppSlotEntity> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new AppSlotEntity(cursor.getString(nameCol), cursor.getInt(positionCol)));
            }
            return list;
        } finally {
            cursor.close();
            // The cursor is closed and the query object goes back to the pool on every path,
            // including when a column lookup throws.
            statement.release();
        }
    }
}
