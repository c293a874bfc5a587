/*
 * Maps SpeedTestResult objects to and from the speed_test table using Room's low-level statement
 * and cursor helpers. insert, update, setName and updateName each run in their own transaction.
 * They acquire a statement from an adapter or shared statement built once in the constructor, bind
 * it, execute it and release it. delete runs raw SQL on the writable database instead. The readers
 * acquire a pooled RoomSQLiteQuery, bind it and run it through DBUtil.query. They copy columns by
 * name-derived index into new SpeedTestResult objects, then close the cursor and release the query
 * in a finally block. Single-row readers return null when no row comes back, and the count readers
 * return 0.
 */
package app.speedtest.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;

/**
 * Reads and writes rows of the speed_test table. Each write pairs the statement it gets from acquire()
 * with a release() call in a finally block, so the two stay matched even when binding or execution
 * throws.
 */
public final class SpeedTestDaoImpl implements HistoryDao {
    /**
     * Every method works through this one database: the writes open transactions on it, and the
     * reads pass it to DBUtil.query. It is the same instance the adapters and statements below
     * were built from.
     */
    public final RoomDatabase database;

    /**
     * Built once and reused across calls. Each use pairs acquire() with release() in a finally
     * block.
     */
    public final SpeedTestInsertAdapter insertAdapter;
    public final SpeedTestUpdateAdapter updateAdapter;

    /**
     * Its statement is bound with the name at parameter 1 and the id at parameter 2 by setName.
     */
    public final SpeedTestDeleteStatement deleteStatement;
    /**
     * Bound by updateName in the same parameter order as setName: name at 1, id at 2.
     */
    public final SpeedTestNameUpdateStatement updateNameStatement;

    /**
     * Builds every adapter and statement from the same database instance that is stored in
     * database, so all writes target one database.
     */
    public SpeedTestDaoImpl(SpeedTestDatabase database) {
        this.database = database;
        this.insertAdapter = new SpeedTestInsertAdapter(database);
        this.updateAdapter = new SpeedTestUpdateAdapter(database);

        this.updateNameStatement = new SpeedTestNameUpdateStatement(database);
        this.deleteStatement = new SpeedTestDeleteStatement(database);
    }

    /**
     * Returns the value of executeInsert() for the bound record. The insert is committed only if
     * binding and insertion both return, because endTransaction() without
     * setTransactionSuccessful() rolls the transaction back.
     */
    @Override
    public final long insert(SpeedTestResult record) {
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        db.beginTransaction();

        try {
            // id is assigned only on the normal path, and only that path reaches the return.
            long id;

            // Acquire the shared statement, bind the record, insert, then release it
            SpeedTestInsertAdapter adapter = this.insertAdapter;
            SupportSQLiteStatement statement = adapter.acquire();
            try {
                adapter.bind(statement, record);
                // In the speed_test table created by SpeedTestMigration, id is INTEGER PRIMARY
                // KEY, so the row id returned here is the new record's id.
                id = statement.executeInsert();
            } finally {
                // This inner finally runs before setTransactionSuccessful() and endTransaction(), and it runs even when bind() or
                // executeInsert() throws.
                adapter.release(statement);
            }
            // setTransactionSuccessful() is reached only when every earlier step returned normally. endTransaction() in the
            // outer finally runs on both paths, so keep setTransactionSuccessful() as the last step before the return.
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the number of rows the update adapter's statement changed for this record, so 0
     * means it matched no row. The change is committed only when bind and execute both return.
     */
    @Override
    public final int update(SpeedTestResult record) {
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        db.beginTransaction();
        int result;

        try {
            int updated = 0;
            SpeedTestUpdateAdapter adapter = this.updateAdapter;
            SupportSQLiteStatement statement = adapter.acquire();
            int count;
            try {
                adapter.bind(statement, record);
                count = statement.executeUpdateDelete();
            } finally {
                adapter.release(statement);
            }
            // updated starts at 0 and takes a single count, so the result equals the value executeUpdateDelete()
            // returned for this one record.
            updated += count;
            result = updated;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // result is returned only after endTransaction() has run. If executeUpdateDelete() throws, the exception leaves
        // through both finally blocks and nothing is returned.
        return result;
    }

    /**
     * All binding happens before the transaction is opened, and nothing is returned, so a caller
     * cannot tell whether any row was changed.
     */
    @Override
    public final void setName(String name, long id) {
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        SharedSQLiteStatement stmt = this.deleteStatement;
        SupportSQLiteStatement statement = stmt.acquire();

        // Parameter 1 is the name and parameter 2 is the id. A null name goes through bindNull(1), and
        // only a non-null name reaches bindString(1, name).
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }

        statement.bindLong(2, id);
        // All binding is done before beginTransaction(), so the try block holds only executeUpdateDelete() and setTransactionSuccessful().
        db.beginTransaction();

        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // release(statement) runs after endTransaction(), whether executeUpdateDelete() succeeded or threw.
            stmt.release(statement);
        }
    }

    /**
     * Uses the same bind-then-transaction order as setName, but returns executeUpdateDelete()'s
     * count: for example 1 when the statement changed one row, 0 when no row matched the id.
     */
    @Override
    public final int updateName(String name, long id) {
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        SharedSQLiteStatement stmt = this.updateNameStatement;
        SupportSQLiteStatement update = stmt.acquire();

        // The binding order matches setName: name at 1 (bindNull(1) when null), id at 2.
        if (name == null) {
            update.bindNull(1);
        } else {
            update.bindString(1, name);
        }

        update.bindLong(2, id);
        db.beginTransaction();
        int result;

        try {
            // result is assigned only when executeUpdateDelete() returns, and setTransactionSuccessful() is skipped if it throws.
            result = update.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // As in setName, the statement is released only after the transaction has ended, on
            // both the normal and the throwing path.
            stmt.release(update);
        }

        return result;
    }

    /**
     * Runs one raw DELETE on the writable database with no explicit transaction, so SQLite commits
     * that single statement on its own. An id with no row deletes nothing and raises no error.
     */
    @Override
    public final void delete(long id) {
        this.database.assertNotSuspendingTransaction();
        // The id is passed in the argument array and bound to the ?, not concatenated into the SQL
        // text.
        this.database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM speed_test WHERE id = ?", new Object[]{id});
    }

    /**
     * Returns the row whose id equals the argument, or null when there is none. IN with a single
     * value acts as equality, and id is the primary key, so at most one row matches and only the
     * first is read.
     */
    @Override
    public final SpeedTestResult getById(long id) {
        // Acquires a pooled query sized for one argument, which release() in the finally block
        // returns to the pool.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id IN (?)", 1);
        statement.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        // false asks DBUtil not to copy the cursor, and null passes no cancellation signal.
        Cursor cursor = DBUtil.query(db, statement, false, null);

        SpeedTestResult result;

        try {
            // Indices are looked up by name before the cursor moves, so the order of columns in
            // SELECT * does not matter. A missing column throws even when no row matches.
            int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameCol = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeCol = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latCol = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int lonCol = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int typeCol = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            // network_name_sim fills networkName and network_name fills networkNameCommon; the
            // names cross over, and all five readers keep this same pairing.
            int networkCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyCol = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int dlCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int ulCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicCol = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalCol = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidCol = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int perfCol = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            int networkTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
            int dlSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_size");
            int ulSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_size");

            // moveToFirst() returns false on an empty result, which leads to the null return
            // below.
            if (cursor.moveToFirst()) {
                result = new SpeedTestResult();
                result.id = cursor.getLong(idCol);

                // TEXT columns are checked with isNull() so that SQL NULL becomes a Java null; the
                // numeric columns are read directly.
                if (cursor.isNull(nameCol)) {
                    result.name = null;
                } else {
                    result.name = cursor.getString(nameCol);
                }

                result.time = cursor.getLong(timeCol);
                // These same latitude and longitude columns are what countLocationClusters groups
                // on.
                result.latitude = cursor.getDouble(latCol);
                result.longitude = cursor.getDouble(lonCol);
                result.connectionType = cursor.getInt(typeCol);
                if (cursor.isNull(networkCol)) {
                    result.networkName = null;
                } else {
                    result.networkName = cursor.getString(networkCol);
                }
                if (cursor.isNull(networkNameCol)) {
                    result.networkNameCommon = null;
                } else {
                    result.networkNameCommon = cursor.getString(networkNameCol);
                }
                // Latency and both speeds come from INTEGER columns and are read with getLong, so
                // values beyond int range are kept.
                result.latency = cursor.getLong(latencyCol);
                result.downloadSpeed = cursor.getLong(dlCol);
                result.uploadSpeed = cursor.getLong(ulCol);
                if (cursor.isNull(publicCol)) {
                    result.publicIp = null;
                } else {
                    result.publicIp = cursor.getString(publicCol);
                }
                if (cursor.isNull(internalCol)) {
                    result.internalIp = null;
                } else {
                    result.internalIp = cursor.getString(internalCol);
                }
                if (cursor.isNull(ssidCol)) {
                    result.ssid = null;
                } else {
                    result.ssid = cursor.getString(ssidCol);
                }
                if (cursor.isNull(perfCol)) {
                    result.appPerformanceData = null;
                } else {
                    result.appPerformanceData = cursor.getString(perfCol);
                }
                result.networkType = cursor.getInt(networkTypeCol);
                result.dlBytesEstimate = cursor.getLong(dlSizeCol);
                result.ulBytesEstimate = cursor.getLong(ulSizeCol);
            } else {
                result = null;
            }
        } finally {
            // cursor.close() comes before statement.release(). Both run even if a read throws or no row
            // matched.
            cursor.close();
            statement.release();
        }
        return result;
    }

    /**
     * Returns every row whose time is strictly greater than the argument, highest id first. When
     * nothing matches, the result is an empty list, not null.
     */
    @Override
    public final ArrayList<SpeedTestResult> getSince(long time) {
        // time > ? excludes equal times: getSince(1000) skips a row with time 1000 but returns one
        // with time 1001.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC", 1);
        statement.bindLong(1, time);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        Cursor cursor = DBUtil.query(db, statement, false, null);
        ArrayList<SpeedTestResult> list;
        try {
            int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameCol = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeCol = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latCol = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int lonCol = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int typeCol = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyCol = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int dlCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int ulCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicCol = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalCol = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidCol = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int perfCol = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            int networkTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
            int dlSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_size");
            int ulSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_size");

            // The list's initial capacity is the cursor's row count, so adding the rows never
            // grows the backing array.
            list = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext() lands on row 0 and
            // the loop ends after the last row.
            while (cursor.moveToNext()) {
                SpeedTestResult record = new SpeedTestResult();
                record.id = cursor.getLong(idCol);

                if (cursor.isNull(nameCol)) {
                    record.name = null;
                } else {
                    record.name = cursor.getString(nameCol);
                }

                record.time = cursor.getLong(timeCol);
                record.latitude = cursor.getDouble(latCol);
                record.longitude = cursor.getDouble(lonCol);
                record.connectionType = cursor.getInt(typeCol);
                if (cursor.isNull(networkCol)) {
                    record.networkName = null;
                } else {
                    record.networkName = cursor.getString(networkCol);
                }
                if (cursor.isNull(networkNameCol)) {
                    record.networkNameCommon = null;
                } else {
                    record.networkNameCommon = cursor.getString(networkNameCol);
                }
                record.latency = cursor.getLong(latencyCol);
                record.downloadSpeed = cursor.getLong(dlCol);
                record.uploadSpeed = cursor.getLong(ulCol);
                if (cursor.isNull(publicCol)) {
                    record.publicIp = null;
                } else {
                    record.publicIp = cursor.getString(publicCol);
                }
                if (cursor.isNull(internalCol)) {
                    record.internalIp = null;
                } else {
                    record.internalIp = cursor.getString(internalCol);
                }
                if (cursor.isNull(ssidCol)) {
                    record.ssid = null;
                } else {
                    record.ssid = cursor.getString(ssidCol);
                }
                if (cursor.isNull(perfCol)) {
                    record.appPerformanceData = null;
                } else {
                    record.appPerformanceData = cursor.getString(perfCol);
                }
                record.networkType = cursor.getInt(networkTypeCol);
                record.dlBytesEstimate = cursor.getLong(dlSizeCol);
                record.ulBytesEstimate = cursor.getLong(ulSizeCol);
                // Each row gets its own new SpeedTestResult, so the list entries share no state.
                list.add(record);
            }
        } finally {
            // The cursor is closed and the query released even if a read inside the loop throws.
            cursor.close();
            statement.release();
        }
        return list;
    }

    /**
     * Returns the number of rows in speed_test; on an empty table count(*) yields 0 in column 0.
     */
    @Override
    public final long getCount() {
        // The query is acquired with zero arguments, so nothing is bound before it runs.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM speed_test", 0);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        Cursor cursor = DBUtil.query(db, statement, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns the time column of whichever row SQLite returns first, or 0 when the table is empty.
     */
    @Override
    public final long getFirstTime() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT time FROM speed_test LIMIT 1", 0);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        Cursor cursor = DBUtil.query(db, statement, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Counts rows with connection_type 0, the value for which SpeedTestMigration writes 'Mobile'
     * as the fallback name.
     */
    @Override
    public final long countMobileTests() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM speed_test WHERE connection_type=0", 0);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        Cursor cursor = DBUtil.query(db, statement, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Counts distinct grid cells. Each coordinate is multiplied by 50 and cast to integer, which
     * drops the fraction, so a cell spans 0.02 degrees. Latitudes 12.341 and 12.359 give 617.05
     * and 617.95, both cell 617, while 12.361 gives 618.05, cell 618. The inner query groups rows
     * by the (latitude cell, longitude cell) pair, and the outer count(*) counts those groups.
     */
    @Override
    public final long countLocationClusters() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)", 0);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        Cursor cursor = DBUtil.query(db, statement, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns the row with the largest id, or null on an empty table: max(id) is then NULL, and id
     * = NULL matches no row.
     */
    @Override
    public final SpeedTestResult getLatest() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)", 0);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        Cursor cursor = DBUtil.query(db, statement, false, null);
        SpeedTestResult result;
        try {
            // Same column-to-field mapping as getById. A change to this mapping has to be repeated
            // in all five readers.
            int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameCol = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeCol = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latCol = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int lonCol = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int typeCol = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyCol = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int dlCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int ulCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicCol = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalCol = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidCol = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int perfCol = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            int networkTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
            int dlSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_size");
            int ulSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_size");
            if (cursor.moveToFirst()) {
                result = new SpeedTestResult();
                result.id = cursor.getLong(idCol);
                if (cursor.isNull(nameCol)) {
                    result.name = null;
                } else {
                    result.name = cursor.getString(nameCol);
                }
                result.time = cursor.getLong(timeCol);
                result.latitude = cursor.getDouble(latCol);
                result.longitude = cursor.getDouble(lonCol);
                result.connectionType = cursor.getInt(typeCol);
                if (cursor.isNull(networkCol)) {
                    result.networkName = null;
                } else {
                    result.networkName = cursor.getString(networkCol);
                }
                if (cursor.isNull(networkNameCol)) {
                    result.networkNameCommon = null;
                } else {
                    result.networkNameCommon = cursor.getString(networkNameCol);
                }
                result.latency = cursor.getLong(latencyCol);
                result.downloadSpeed = cursor.getLong(dlCol);
                result.uploadSpeed = cursor.getLong(ulCol);
                if (cursor.isNull(publicCol)) {
                    result.publicIp = null;
                } else {
                    result.publicIp = cursor.getString(publicCol);
                }
                if (cursor.isNull(internalCol)) {
                    result.internalIp = null;
                } else {
                    result.internalIp = cursor.getString(internalCol);
                }
                if (cursor.isNull(ssidCol)) {
                    result.ssid = null;
                } else {
                    result.ssid = cursor.getString(ssidCol);
                }
                if (cursor.isNull(perfCol)) {
                    result.appPerformanceData = null;
                } else {
                    result.appPerformanceData = cursor.getString(perfCol);
                }
                result.networkType = cursor.getInt(networkTypeCol);
                result.dlBytesEstimate = cursor.getLong(dlSizeCol);
                result.ulBytesEstimate = cursor.getLong(ulSizeCol);
            } else {
                result = null;
            }
        } finally {
            cursor.close();
            statement.release();
        }
        return result;
    }

    /**
     * Returns the row with the largest download_speed + upload_speed. In a query with a single
     * max() aggregate, SQLite takes the bare columns from the row holding the maximum. For
     * example, a row with 40 and 30 (sum 70) is chosen over one with 50 and 10 (sum 60), even
     * though the latter has the higher download. The extra aggregate column is never read.
     */
    @Override
    public final SpeedTestResult getFastestRecord() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT *, max(download_speed + upload_speed) FROM speed_test", 0);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        Cursor cursor = DBUtil.query(db, statement, false, null);
        SpeedTestResult result;
        try {
            // Column lookup and mapping are identical to getById.
            int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameCol = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeCol = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latCol = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int lonCol = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int typeCol = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyCol = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int dlCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int ulCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicCol = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalCol = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidCol = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int perfCol = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            int networkTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
            int dlSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_size");
            int ulSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_size");
            if (cursor.moveToFirst()) {
                result = new SpeedTestResult();
                result.id = cursor.getLong(idCol);
                if (cursor.isNull(nameCol)) {
                    result.name = null;
                } else {
                    result.name = cursor.getString(nameCol);
                }
                result.time = cursor.getLong(timeCol);
                result.latitude = cursor.getDouble(latCol);
                result.longitude = cursor.getDouble(lonCol);
                result.connectionType = cursor.getInt(typeCol);
                if (cursor.isNull(networkCol)) {
                    result.networkName = null;
                } else {
                    result.networkName = cursor.getString(networkCol);
                }
                if (cursor.isNull(networkNameCol)) {
                    result.networkNameCommon = null;
                } else {
                    result.networkNameCommon = cursor.getString(networkNameCol);
                }
                result.latency = cursor.getLong(latencyCol);
                result.downloadSpeed = cursor.getLong(dlCol);
                result.uploadSpeed = cursor.getLong(ulCol);
                if (cursor.isNull(publicCol)) {
                    result.publicIp = null;
                } else {
                    result.publicIp = cursor.getString(publicCol);
                }
                if (cursor.isNull(internalCol)) {
                    result.internalIp = null;
                } else {
                    result.internalIp = cursor.getString(internalCol);
                }
                if (cursor.isNull(ssidCol)) {
                    result.ssid = null;
                } else {
                    result.ssid = cursor.getString(ssidCol);
                }
                if (cursor.isNull(perfCol)) {
                    result.appPerformanceData = null;
                } else {
                    result.appPerformanceData = cursor.getString(perfCol);
                }
                result.networkType = cursor.getInt(networkTypeCol);
                result.dlBytesEstimate = cursor.getLong(dlSizeCol);
                result.ulBytesEstimate = cursor.getLong(ulSizeCol);
            } else {
                result = null;
            }
        } finally {
            cursor.close();
            statement.release();
        }
        return result;
    }

    /**
     * Works like getFastestRecord but with min(), so of rows summing 60 and 70 the row with 60 is
     * returned.
     */
    @Override
    public final SpeedTestResult getSlowestRecord() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT *, min(download_speed + upload_speed) FROM speed_test", 0);
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        Cursor cursor = DBUtil.query(db, statement, false, null);
        SpeedTestResult result;
        try {
            // Column lookup and mapping are identical to getById.
            int idCol = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameCol = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int timeCol = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latCol = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int lonCol = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int typeCol = CursorUtil.getColumnIndexOrThrow(cursor, "connection_type");
            int networkCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name_sim");
            int networkNameCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_name");
            int latencyCol = CursorUtil.getColumnIndexOrThrow(cursor, "latency");
            int dlCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_speed");
            int ulCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_speed");
            int publicCol = CursorUtil.getColumnIndexOrThrow(cursor, "public_ip");
            int internalCol = CursorUtil.getColumnIndexOrThrow(cursor, "internal_ip");
            int ssidCol = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int perfCol = CursorUtil.getColumnIndexOrThrow(cursor, "app_performance");
            int networkTypeCol = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
            int dlSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "download_size");
            int ulSizeCol = CursorUtil.getColumnIndexOrThrow(cursor, "upload_size");
            if (cursor.moveToFirst()) {
                result = new SpeedTestResult();
                result.id = cursor.getLong(idCol);
                if (cursor.isNull(nameCol)) {
                    result.name = null;
                } else {
                    result.name = cursor.getString(nameCol);
                }
                result.time = cursor.getLong(timeCol);
                result.latitude = cursor.getDouble(latCol);
                result.longitude = cursor.getDouble(lonCol);
                result.connectionType = cursor.getInt(typeCol);
                if (cursor.isNull(networkCol)) {
                    result.networkName = null;
                } else {
                    result.networkName = cursor.getString(networkCol);
                }
                if (cursor.isNull(networkNameCol)) {
                    result.networkNameCommon = null;
                } else {
                    result.networkNameCommon = cursor.getString(networkNameCol);
                }
                result.latency = cursor.getLong(latencyCol);
                result.downloadSpeed = cursor.getLong(dlCol);
                result.uploadSpeed = cursor.getLong(ulCol);
                if (cursor.isNull(publicCol)) {
                    result.publicIp = null;
                } else {
                    result.publicIp = cursor.getString(publicCol);
                }
                if (cursor.isNull(internalCol)) {
                    result.internalIp = null;
                } else {
                    result.internalIp = cursor.getString(internalCol);
                }
                if (cursor.isNull(ssidCol)) {
                    result.ssid = null;
                } else {
                    result.ssid = cursor.getString(ssidCol);
                }
                if (cursor.isNull(perfCol)) {
                    result.appPerformanceData = null;
                } else {
                    result.appPerformanceData = cursor.getString(perfCol);
                }
                result.networkType = cursor.getInt(networkTypeCol);
                result.dlBytesEstimate = cursor.getLong(dlSizeCol);
                result.ulBytesEstimate = cursor.getLong(ulSizeCol);
            } else {
                result = null;
            }
        } finally {
            cursor.close();
            statement.release();
        }
        return result;
    }
}
