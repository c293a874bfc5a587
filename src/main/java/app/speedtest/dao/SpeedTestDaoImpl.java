package app.speedtest.dao;

import android.database.Cursor;

import app.dispatch.a0_2;
import app.dispatch.c0_2;
import app.dispatch.f0_2;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;

/**
 * Reads and writes rows of the speed_test table. Each write pairs the statement it gets from a()
 * with a d() call in a finally block, so the two stay matched even when binding or execution
 * throws.
 */
public final class SpeedTestDaoImpl implements HistoryDao {
    public final a0_2 database;

    public final SpeedTestInsertAdapter insertAdapter;
    public final SpeedTestUpdateAdapter updateAdapter;

    public final SpeedTestDeleteStatement deleteStatement;
    public final SpeedTestNameUpdateStatement updateNameStatement;

    public SpeedTestDaoImpl(SpeedTestDatabase database) {
        this.database = database;
        this.insertAdapter = new SpeedTestInsertAdapter(database);
        this.updateAdapter = new SpeedTestUpdateAdapter(database);

        this.updateNameStatement = new SpeedTestNameUpdateStatement(database);
        this.deleteStatement = new SpeedTestDeleteStatement(database);
    }

    @Override
    public final long insert(SpeedTestResult record) {
        this.database.b();
        a0_2 db = this.database;
        db.c();

        try {
            long id;

            // Acquire the shared statement, bind the record, insert, then release it
            SpeedTestInsertAdapter adapter = this.insertAdapter;
            l1.f_2 statement = adapter.a();
            try {
                adapter.e(statement, record);
                id = statement.f0();
            } finally {
                // This inner finally runs before db.m() and db.j(), and it runs even when e() or
                // f0() throws.
                adapter.d(statement);
            }
            // db.m() is reached only when every earlier step returned normally. db.j() in the
            // outer finally runs on both paths, so keep db.m() as the last step before the return.
            db.m();
            return id;
        } finally {
            db.j();
        }
    }

    @Override
    public final int update(SpeedTestResult record) {
        this.database.b();
        a0_2 db = this.database;
        db.c();
        int result;

        try {
            int updated = 0;
            SpeedTestUpdateAdapter adapter = this.updateAdapter;
            l1.f_2 statement = adapter.a();
            int count;
            try {
                adapter.e(statement, record);
                count = statement.n();
            } finally {
                adapter.d(statement);
            }
            // updated starts at 0 and takes a single count, so the result equals the value n()
            // returned for this one record.
            updated += count;
            result = updated;
            db.m();
        } finally {
            db.j();
        }
        // result is returned only after db.j() has run. If n() throws, the exception leaves
        // through both finally blocks and nothing is returned.
        return result;
    }

    @Override
    public final void setName(String name, long id) {
        this.database.b();
        a0_2 db = this.database;
        f0_2 stmt = this.deleteStatement;
        l1.f_2 statement = stmt.a();

        // Parameter 1 is the name and parameter 2 is the id. A null name goes through Q(1), and
        // only a non-null name reaches k(1, name).
        if (name == null) {
            statement.Q(1);
        } else {
            statement.k(1, name);
        }

        statement.A(2, id);
        // All binding is done before db.c(), so the try block holds only n() and db.m().
        db.c();

        try {
            statement.n();
            db.m();
        } finally {
            db.j();
            // d(statement) runs after db.j(), whether n() succeeded or threw.
            stmt.d(statement);
        }
    }

    @Override
    public final int updateName(String name, long id) {
        this.database.b();
        a0_2 db = this.database;
        f0_2 stmt = this.updateNameStatement;
        l1.f_2 update = stmt.a();

        // The binding order matches setName: name at 1 (Q(1) when null), id at 2.
        if (name == null) {
            update.Q(1);
        } else {
            update.k(1, name);
        }

        update.A(2, id);
        db.c();
        int result;

        try {
            // result is assigned only when n() returns, and db.m() is skipped if it throws.
            result = update.n();
            db.m();
        } finally {
            db.j();
            stmt.d(update);
        }

        return result;
    }

    @Override
    public final SpeedTestResult getById(long id) {
        // id is the INTEGER PRIMARY KEY of speed_test, so IN (?) with one bound value matches at
        // most one row.
        c0_2 statement = c0_2.x(1, "SELECT * FROM speed_test WHERE id IN (?)");
        statement.A(1, id);
        this.database.b();
        a0_2 db = this.database;
        Cursor cursor = j1.b_2.a(db, statement);

        SpeedTestResult result;

        try {
            // All column indexes are fetched once, before any row is read, and each one is keyed
            // by the column's name. Row reads below use only these ints.
            int idCol = j1.a_2.a(cursor, "id");
            int nameCol = j1.a_2.a(cursor, "name");
            int timeCol = j1.a_2.a(cursor, "time");
            int latCol = j1.a_2.a(cursor, "latitude");
            int lonCol = j1.a_2.a(cursor, "longitude");
            int typeCol = j1.a_2.a(cursor, "connection_type");
            int networkCol = j1.a_2.a(cursor, "network_name_sim");
            int networkNameCol = j1.a_2.a(cursor, "network_name");
            int latencyCol = j1.a_2.a(cursor, "latency");
            int dlCol = j1.a_2.a(cursor, "download_speed");
            int ulCol = j1.a_2.a(cursor, "upload_speed");
            int publicCol = j1.a_2.a(cursor, "public_ip");
            int internalCol = j1.a_2.a(cursor, "internal_ip");
            int ssidCol = j1.a_2.a(cursor, "ssid");
            int perfCol = j1.a_2.a(cursor, "app_performance");
            int networkTypeCol = j1.a_2.a(cursor, "network_type");
            int dlSizeCol = j1.a_2.a(cursor, "download_size");
            int ulSizeCol = j1.a_2.a(cursor, "upload_size");

            // When no row matches, the method returns null, not an empty record.
            if (cursor.moveToFirst()) {
                result = new SpeedTestResult();
                result.id = cursor.getLong(idCol);

                // Only the text columns get an isNull check. The numeric columns are read directly
                // with getLong, getInt or getDouble.
                if (cursor.isNull(nameCol)) {
                    result.name = null;
                } else {
                    result.name = cursor.getString(nameCol);
                }

                result.time = cursor.getLong(timeCol);
                result.latitude = cursor.getDouble(latCol);
                result.longitude = cursor.getDouble(lonCol);
                result.connectionType = cursor.getInt(typeCol);
                // network_name_sim fills networkName, and network_name fills networkNameCommon.
                // The pairing crosses the names, so keep it when adding or moving fields.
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
            // cursor.close() comes before statement.y(). Both run even if a read throws or no row
            // matched.
            cursor.close();
            statement.y();
        }
        return result;
    }

    @Override
    public final ArrayList<SpeedTestResult> getSince(long time) {
        // time > ? is strict, so getSince(1000) leaves out a row with time 1000 and includes one
        // with time 1001. ORDER BY id DESC puts the highest id first.
        c0_2 statement = c0_2.x(1, "SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC");
        statement.A(1, time);
        this.database.b();
        a0_2 db = this.database;
        Cursor cursor = j1.b_2.a(db, statement);
        ArrayList<SpeedTestResult> list;
        try {
            int idCol = j1.a_2.a(cursor, "id");
            int nameCol = j1.a_2.a(cursor, "name");
            int timeCol = j1.a_2.a(cursor, "time");
            int latCol = j1.a_2.a(cursor, "latitude");
            int lonCol = j1.a_2.a(cursor, "longitude");
            int typeCol = j1.a_2.a(cursor, "connection_type");
            int networkCol = j1.a_2.a(cursor, "network_name_sim");
            int networkNameCol = j1.a_2.a(cursor, "network_name");
            int latencyCol = j1.a_2.a(cursor, "latency");
            int dlCol = j1.a_2.a(cursor, "download_speed");
            int ulCol = j1.a_2.a(cursor, "upload_speed");
            int publicCol = j1.a_2.a(cursor, "public_ip");
            int internalCol = j1.a_2.a(cursor, "internal_ip");
            int ssidCol = j1.a_2.a(cursor, "ssid");
            int perfCol = j1.a_2.a(cursor, "app_performance");
            int networkTypeCol = j1.a_2.a(cursor, "network_type");
            int dlSizeCol = j1.a_2.a(cursor, "download_size");
            int ulSizeCol = j1.a_2.a(cursor, "upload_size");

            // Capacity is the cursor's row count. With no rows the loop never runs and an empty
            // list is returned, never null.
            list = new ArrayList<>(cursor.getCount());
            // A fresh cursor sits before the first row, so the first moveToNext() lands on row one
            // and no moveToFirst() is needed.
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
                list.add(record);
            }
        } finally {
            cursor.close();
            statement.y();
        }
        return list;
    }

    @Override
    public final long getCount() {
        c0_2 statement = c0_2.x(0, "SELECT count(*) FROM speed_test");
        this.database.b();
        a0_2 db = this.database;
        Cursor cursor = j1.b_2.a(db, statement);
        try {
            // count(*) always yields one row, so an empty table returns 0 from that row. The 0L
            // branch is only a fallback.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.y();
        }
    }

    @Override
    public final long getFirstTime() {
        c0_2 statement = c0_2.x(0, "SELECT time FROM speed_test LIMIT 1");
        this.database.b();
        a0_2 db = this.database;
        Cursor cursor = j1.b_2.a(db, statement);
        try {
            // An empty table yields no row, so 0L is returned. A caller cannot tell that apart
            // from a stored time of 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.y();
        }
    }

    @Override
    public final long countMobileTests() {
        // connection_type 0 is the value the migration turns into the name 'Mobile'.
        c0_2 statement = c0_2.x(0, "SELECT count(*) FROM speed_test WHERE connection_type=0");
        this.database.b();
        a0_2 db = this.database;
        Cursor cursor = j1.b_2.a(db, statement);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.y();
        }
    }

    @Override
    public final long countLocationClusters() {
        // Each coordinate is scaled by 50 and cast to integer, giving cells 0.02 degrees wide, and
        // the query counts distinct (lat, lon) cells. For example, latitudes 52.37 → 2618.5 → 2618
        // and 52.379 → 2618.95 → 2618 share a cell, while 52.39 → 2619.5 → 2619 does not. The cast
        // truncates toward zero, so -0.01 → -0.5 → 0 falls in the same cell as 0.01 → 0.5 → 0.
        c0_2 statement = c0_2.x(0, "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)");
        this.database.b();
        a0_2 db = this.database;
        Cursor cursor = j1.b_2.a(db, statement);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.y();
        }
    }

    @Override
    public final SpeedTestResult getLatest() {
        // On an empty table max(id) is NULL. id = NULL matches nothing, so the method returns
        // null.
        c0_2 statement = c0_2.x(0, "SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)");
        this.database.b();
        a0_2 db = this.database;
        Cursor cursor = j1.b_2.a(db, statement);
        SpeedTestResult result;
        try {
            int idCol = j1.a_2.a(cursor, "id");
            int nameCol = j1.a_2.a(cursor, "name");
            int timeCol = j1.a_2.a(cursor, "time");
            int latCol = j1.a_2.a(cursor, "latitude");
            int lonCol = j1.a_2.a(cursor, "longitude");
            int typeCol = j1.a_2.a(cursor, "connection_type");
            int networkCol = j1.a_2.a(cursor, "network_name_sim");
            int networkNameCol = j1.a_2.a(cursor, "network_name");
            int latencyCol = j1.a_2.a(cursor, "latency");
            int dlCol = j1.a_2.a(cursor, "download_speed");
            int ulCol = j1.a_2.a(cursor, "upload_speed");
            int publicCol = j1.a_2.a(cursor, "public_ip");
            int internalCol = j1.a_2.a(cursor, "internal_ip");
            int ssidCol = j1.a_2.a(cursor, "ssid");
            int perfCol = j1.a_2.a(cursor, "app_performance");
            int networkTypeCol = j1.a_2.a(cursor, "network_type");
            int dlSizeCol = j1.a_2.a(cursor, "download_size");
            int ulSizeCol = j1.a_2.a(cursor, "upload_size");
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
            statement.y();
        }
        return result;
    }

    @Override
    public final SpeedTestResult getFastestRecord() {
        // With a single max() aggregate, SQLite takes the bare columns of * from the row holding
        // the largest download_speed + upload_speed. For example, 800 + 200 = 1000 ranks above 600
        // + 300 = 900. On a tie, one of the tied rows is used. The appended aggregate column is
        // never read. With no GROUP BY, the query returns one row even on an empty table, so
        // moveToFirst() succeeds there.
        c0_2 statement = c0_2.x(0, "SELECT *, max(download_speed + upload_speed) FROM speed_test");
        this.database.b();
        a0_2 db = this.database;
        Cursor cursor = j1.b_2.a(db, statement);
        SpeedTestResult result;
        try {
            int idCol = j1.a_2.a(cursor, "id");
            int nameCol = j1.a_2.a(cursor, "name");
            int timeCol = j1.a_2.a(cursor, "time");
            int latCol = j1.a_2.a(cursor, "latitude");
            int lonCol = j1.a_2.a(cursor, "longitude");
            int typeCol = j1.a_2.a(cursor, "connection_type");
            int networkCol = j1.a_2.a(cursor, "network_name_sim");
            int networkNameCol = j1.a_2.a(cursor, "network_name");
            int latencyCol = j1.a_2.a(cursor, "latency");
            int dlCol = j1.a_2.a(cursor, "download_speed");
            int ulCol = j1.a_2.a(cursor, "upload_speed");
            int publicCol = j1.a_2.a(cursor, "public_ip");
            int internalCol = j1.a_2.a(cursor, "internal_ip");
            int ssidCol = j1.a_2.a(cursor, "ssid");
            int perfCol = j1.a_2.a(cursor, "app_performance");
            int networkTypeCol = j1.a_2.a(cursor, "network_type");
            int dlSizeCol = j1.a_2.a(cursor, "download_size");
            int ulSizeCol = j1.a_2.a(cursor, "upload_size");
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
            statement.y();
        }
        return result;
    }

    @Override
    public final SpeedTestResult getSlowestRecord() {
        // This has the same shape as getFastestRecord but uses min(). The bare columns come from
        // the row with the smallest download_speed + upload_speed, and an empty table still yields
        // one row.
        c0_2 statement = c0_2.x(0, "SELECT *, min(download_speed + upload_speed) FROM speed_test");
        this.database.b();
        a0_2 db = this.database;
        Cursor cursor = j1.b_2.a(db, statement);
        SpeedTestResult result;
        try {
            int idCol = j1.a_2.a(cursor, "id");
            int nameCol = j1.a_2.a(cursor, "name");
            int timeCol = j1.a_2.a(cursor, "time");
            int latCol = j1.a_2.a(cursor, "latitude");
            int lonCol = j1.a_2.a(cursor, "longitude");
            int typeCol = j1.a_2.a(cursor, "connection_type");
            int networkCol = j1.a_2.a(cursor, "network_name_sim");
            int networkNameCol = j1.a_2.a(cursor, "network_name");
            int latencyCol = j1.a_2.a(cursor, "latency");
            int dlCol = j1.a_2.a(cursor, "download_speed");
            int ulCol = j1.a_2.a(cursor, "upload_speed");
            int publicCol = j1.a_2.a(cursor, "public_ip");
            int internalCol = j1.a_2.a(cursor, "internal_ip");
            int ssidCol = j1.a_2.a(cursor, "ssid");
            int perfCol = j1.a_2.a(cursor, "app_performance");
            int networkTypeCol = j1.a_2.a(cursor, "network_type");
            int dlSizeCol = j1.a_2.a(cursor, "download_size");
            int ulSizeCol = j1.a_2.a(cursor, "upload_size");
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
            statement.y();
        }
        return result;
    }
}
