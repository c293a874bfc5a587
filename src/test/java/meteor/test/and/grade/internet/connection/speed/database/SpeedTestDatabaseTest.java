/*
 * Robolectric tests of the speed-test database handed out by getInstance: queries on a fresh file,
 * the chosen-app table, a migration from a hand-built older speed table plus a separate legacy
 * chosen-app database, and refusal of a version with no migration. setUp and tearDown both clear
 * the singleton, so each test's first getInstance opens the file named speed_frontend afresh. The
 * upgrade tests write their old file at that path before that first call, so the open finds the
 * version openOld stored and picks its migration from it.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.speedtest.dao.ChosenAppDao;
import app.speedtest.dao.HistoryDao;
import dao.LegacyDatabaseHelper;
import model.AppSlotEntity;
import model.SpeedTestResult;

/**
 * speed_frontend as the screens open it: SpeedTestDatabase.getInstance(context).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestDatabaseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Cleared before the test too, so an instance left open earlier cannot answer getInstance
        // here.
        forgetInstance();
    }

    @After
    public void tearDown() throws Exception {
        forgetInstance();
    }

    /** Each test is a new process for the database: its instance is dropped and closed. */
    private static void forgetInstance() throws Exception {
        // The singleton sits in a private static field reached by reflection; null is passed to
        // get and set because the field is static.
        Field field = SpeedTestDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        SpeedTestDatabase db = (SpeedTestDatabase) field.get(null);
        // Closing before dropping releases the open file, so a reopen or a raw SQLite open reads
        // what was written to disk.
        if (db != null) db.close();
        field.set(null, null);
    }

    private static SpeedTestResult result(long time, long download, long upload) {
        SpeedTestResult r = new SpeedTestResult();
        r.time = time;
        r.downloadSpeed = download;
        r.uploadSpeed = upload;
        r.connectionType = 1;
        r.ssid = "HomeNet";
        return r;
    }

    @Test
    public void freshInstallSavesReadsByRangeRenamesAndKeepsItsDataOnReopen() throws Exception {
        HistoryDao dao = SpeedTestDatabase.getInstance(context).speedTestDao();
        // An empty table gives null for the latest row, an empty list for any range and 0 as the
        // first time.
        assertNull(dao.getLatest());
        assertTrue(dao.getSince(0).isEmpty());
        assertEquals(0, dao.getFirstTime());

        long first = dao.insert(result(1000, 40, 5));
        long second = dao.insert(result(2000, 80, 10));
        assertEquals(first + 1, second);

        // The range is strict and newest first.
        List<SpeedTestResult> since = dao.getSince(1000);
        assertEquals(1, since.size());
        assertEquals(second, since.get(0).id);
        // With a bound of 999 both rows qualify and come back in descending time order, 2000 then
        // 1000; ids keeps that order for the comparison.
        assertEquals(Arrays.asList(second, first), ids(dao.getSince(999)));
        assertEquals(second, dao.getLatest().id);
        // The second row is faster on both download (80 against 40) and upload (10 against 5).
        assertEquals(second, dao.getFastestRecord().id);
        assertEquals(first, dao.getSlowestRecord().id);

        dao.setName("Office", first);
        // updateName returns the number of rows changed: 1 for an existing id, 0 for id 99, which
        // does not exist and also makes getById return null.
        assertEquals(1, dao.updateName("Home", second));
        assertEquals(0, dao.updateName("Nowhere", 99));
        assertEquals("Office", dao.getById(first).name);
        assertNull(dao.getById(99));

        // A second open checks the stored identity of the schema the first one created.
        forgetInstance();
        // After the singleton is dropped, this getInstance opens the same file again, so the name,
        // speed and SSID read here were written by the earlier instance.
        SpeedTestResult reopened = SpeedTestDatabase.getInstance(context).speedTestDao().getById(second);
        assertEquals("Home", reopened.name);
        assertEquals(80, reopened.downloadSpeed);
        assertEquals("HomeNet", reopened.ssid);
    }

    @Test
    public void chosenAppsAreReplacedAsAWholeAndReadInSlotOrder() {
        ChosenAppDao dao = SpeedTestDatabase.getInstance(context).appChoiceDao();
        dao.insert(new AppSlotEntity("Maps", 0));
        dao.insert(new AppSlotEntity("Video", 1));

        dao.deleteAll();
        dao.insert(new AppSlotEntity("Music", 2));
        dao.insert(new AppSlotEntity("Maps", 0));

        List<AppSlotEntity> apps = dao.getAll();
        assertEquals(2, apps.size());
        assertEquals("Maps", apps.get(0).name);
        assertEquals("Music", apps.get(1).name);
        assertEquals(2, apps.get(1).position);
    }

    @Test
    public void upgradeFromThePreRoomSpeedTableMovesRowsAndLegacyChosenApps() {
        SQLiteDatabase old = openOld(3021000);
        old.execSQL("CREATE TABLE speed (KEY_USER_CHOSEN_NAME TEXT, NETWORK_CONNECTION_TYPE INTEGER, WF_SSID TEXT, TIME INTEGER, LATITUDE REAL, LONGITUDE REAL, NETWORK_NAME TEXT, NETWORK_NAME_SIM TEXT, SP_HTTP_LAT_0_MEDIAN INTEGER, SP_HTTP_LAT_1_MEDIAN INTEGER, SP_HTTP_LAT_2_MEDIAN INTEGER, SP_HTTP_LAT_3_MEDIAN INTEGER, SP_HTTP_LAT_4_MEDIAN INTEGER, SP_DL_SPEED_TRIMMED INTEGER, SP_UL_MONITOR_TYPE INTEGER, SP_UL_SPEED_TRIMMED INTEGER, SP_UL_SPEED_TRIMMED_BUFF INTEGER, PUBLIC_IP TEXT, WF_IP INTEGER, KEY_APP_PERFORMANCE TEXT)");
        int wifiIp = (10 << 24) | (1 << 16) | (168 << 8) | 192;
        // Rows at times 100, 200 and 300: a named WiFi row, a mobile row with an empty name and a
        // WiFi row with a null name; upload monitor is 1 for the first and third, 2 for the
        // second.
        insertSpeed(old, "Garden", 1, "HomeNet", 100, 40, 1, 3, 9, wifiIp);
        insertSpeed(old, "", 0, null, 200, 8, 2, 3, 9, 0);
        insertSpeed(old, null, 1, "Cafe", 300, 16, 1, 2, 4, 0);
        old.close();

        // The chosen apps live in a second, separate legacy database, written out of slot order
        // (Video at 1 before Maps at 0).
        LegacyDatabaseHelper legacy = new LegacyDatabaseHelper(context);
        ContentValues app = new ContentValues();
        app.put("name", "Video");
        app.put("position", 1);
        legacy.getWritableDatabase().insert(LegacyDatabaseHelper.TABLE, null, app);
        app.put("name", "Maps");
        app.put("position", 0);
        legacy.getWritableDatabase().insert(LegacyDatabaseHelper.TABLE, null, app);
        legacy.close();

        SpeedTestDatabase db = SpeedTestDatabase.getInstance(context);
        // A range from 0 returns all three rows newest first, so index 0 is time 300 (Cafe) and
        // index 2 is time 100 (Garden).
        ArrayList<SpeedTestResult> rows = db.speedTestDao().getSince(0);
        assertEquals(3, rows.size());
        SpeedTestResult cafe = rows.get(0), mobile = rows.get(1), garden = rows.get(2);
        assertEquals("Garden", garden.name);
        // Blank names are filled in: the empty-named mobile row becomes Mobile and the null-named
        // WiFi row takes its SSID, Cafe.
        assertEquals("Mobile", mobile.name);
        assertEquals("Cafe", cafe.name);
        // The lowest of the five latency medians; the upload follows the monitor type.
        assertEquals(20, garden.latency);
        // Garden has monitor type 1 and keeps its upload of 3; the mobile row has type 2 and gets
        // its buffered value of 9.
        assertEquals(3, garden.uploadSpeed);
        assertEquals(9, mobile.uploadSpeed);
        assertEquals("192.168.1.10", garden.internalIp);
        assertEquals(-1, garden.networkType);
        // In this row both expected estimates are 1250 times the stored speed: 40 gives 50000 and
        // 3 gives 3750.
        assertEquals(50000, garden.dlBytesEstimate);
        assertEquals(3750, garden.ulBytesEstimate);
        // After the upgrade the file carries version 3040000 in place of the 3021000 it was
        // created with.
        assertEquals(3040000, db.getOpenHelper().getReadableDatabase().getVersion());

        List<AppSlotEntity> apps = db.appChoiceDao().getAll();
        assertEquals("Maps", apps.get(0).name);
        assertEquals("Video", apps.get(1).name);
        // Once its rows are moved, the legacy database file is deleted.
        assertFalse(context.getDatabasePath(LegacyDatabaseHelper.NAME).exists());
    }

    @Test
    public void aVersionWithNoMigrationFailsToOpenAndKeepsItsData() {
        SQLiteDatabase old = openOld(3036000);
        old.execSQL("CREATE TABLE speed (TIME INTEGER)");
        old.execSQL("INSERT INTO speed (TIME) VALUES (?)", new Object[]{100});
        old.close();

        try {
            // getInstance itself returns; the failure surfaces at the first query, which opens the
            // file and finds no path from 3036000.
            SpeedTestDatabase.getInstance(context).speedTestDao().getCount();
            fail("opened a database with no migration path");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("3036000"));
        }
        // Opened read-only straight through SQLite, bypassing the singleton, to show the failed
        // open left the old table and its row in place.
        SQLiteDatabase kept = SQLiteDatabase.openDatabase(context.getDatabasePath("speed_frontend").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = kept.rawQuery("SELECT count(*) FROM speed", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
        kept.close();
    }

    /**
     * Creates the file where getInstance will look and stamps it with the given version, which the
     * next open compares with its own.
     */
    private SQLiteDatabase openOld(int version) {
        File file = context.getDatabasePath("speed_frontend");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.setVersion(version);
        return old;
    }

    private static void insertSpeed(SQLiteDatabase db, String name, int type, String ssid, long time,
                                    long download, int uploadMonitor, long upload, long uploadBuffered, int wifiIp) {
        // The literals fill the fixed columns in declared order: location, both operator names,
        // the five latency medians 30, 20, 25, 40 and 50 (lowest 20), the public IP and a null
        // app-performance value.
        db.execSQL("INSERT INTO speed VALUES (?, ?, ?, ?, 52.37, 4.89, 'Operator', 'Sim', 30, 20, 25, 40, 50, ?, ?, ?, ?, '1.2.3.4', ?, NULL)",
                new Object[]{name, type, ssid, time, download, uploadMonitor, upload, uploadBuffered, wifiIp});
    }

    /**
     * Keeps result order, so comparing lists checks ordering as well as membership.
     */
    private static List<Long> ids(List<SpeedTestResult> results) {
        List<Long> ids = new ArrayList<>();
        for (SpeedTestResult r : results) ids.add(r.id);
        return ids;
    }
}
