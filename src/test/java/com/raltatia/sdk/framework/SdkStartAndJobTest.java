/*
 * Runs the SDK under Robolectric against a local HTTP server and checks its start, its periodic
 * job and its limits from end to end. Before each test, setUp resets the SDK's static state. Tests
 * that start the SDK then move its thread past the sister-app search, so the start has finished
 * before anything is asserted. Exports are triggered by calling AnaSDKService.onStartJob directly.
 * Their results are read from the export-complete broadcast and from the bodies the server
 * recorded. The kill-switch and error-budget tests check that the SDK stays or goes off and that
 * its job is cancelled with it.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkStartAndJobTest {
    /**
     * Id of the periodic job the SDK schedules; the tests look it up in JobScheduler, where null
     * means no job is pending.
     */
    private static final int JOB_ID = 11195028;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the SDK's static state, so a start or stop from an earlier test cannot leak into
        // this one.
        SdkTestSupport.freshProcess();
    }

    @Test
    public void startSchedulesThePeriodicJobWhoseRunExportsTheDatabaseAndTheLogs() throws Exception {
        try (SdkTestSupport.ExportServer server = new SdkTestSupport.ExportServer()) {
            assertTrue(TNAT_SDK_Helper.start(app, "deployment-1", server.url()));
            // Start only completes once the sister-app search times out on the SDK thread, so that
            // thread's clock is moved forward by the timeout before the state is checked.
            SdkTestSupport.runSdkThreadFor(TUOreoUtilities.SEARCH_FOR_SISTER_APP_TIMEOUT);

            assertTrue(TNAT_EXTERNAL_Globals.isRunning());
            assertEquals(TNAT_INTERNAL_Preference.SDK_STATE_STARTED, TNAT_INTERNAL_Preference.getSDKStatus(app));
            JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(JOB_ID);
            // 900000 ms is a period of 15 minutes.
            assertEquals(900000L, job.getIntervalMillis());
            assertTrue(TUOreoUtilities.isPendingSDKJob(app, true));
            ServiceInfo service = app.getPackageManager().getServiceInfo(job.getService(), 0);
            // JobScheduler only accepts a job service that is protected by this permission, so the
            // manifest must declare it for the job to be scheduled.
            assertEquals("android.permission.BIND_JOB_SERVICE", service.permission);

            SQLiteDatabase db = TNAT_INTERNAL_Globals.getDbInstance();
            // One row gives the export something to carry; after a successful export it must be in
            // the uploaded copy and gone from the local database.
            db.execSQL("CREATE TABLE results (value INTEGER)");
            db.execSQL("INSERT INTO results VALUES (42)");
            TNAT_SDK_Logger.i("SdkStartAndJobTest", "a line for the log file");
            List<Intent> exportsDone = listenForExports();

            // With null parameters the job's work runs directly; the call returns false while the
            // export carries on afterwards, so the test then waits for its results.
            assertFalse(Robolectric.buildService(AnaSDKService.class).create().get().onStartJob(null));
            // Waits for both the broadcast and the device-info upload, since the assertions below
            // read each of them.
            waitFor(() -> !exportsDone.isEmpty() && server.names.contains("TNAT_SDK.tdinfo"));

            assertTrue(exportsDone.get(0).getBooleanExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), false));
            // The server keeps bodies in arrival order next to their file-name headers, so a
            // file's body is found by the index of its name.
            byte[] zip = server.bodies.get(server.names.indexOf(TNAT_INTERNAL_Globals.DATABASE_NAME));
            assertEquals(1, rowsIn(unzipDatabase(zip)));
            assertEquals(0, rowsIn(TNAT_INTERNAL_Globals.getDbInstance()));
            // The temporary archive is removed once the upload succeeds; the next test shows that
            // it is kept when the upload fails.
            assertFalse(new File(app.getFilesDir(), "TEMPZIP.zip").exists());
            String log = new String(server.bodies.get(server.names.indexOf("TNAT_SDK.tlog")));
            assertTrue(log.contains("a line for the log file"));
            String deviceInfo = new String(server.bodies.get(server.names.indexOf("TNAT_SDK.tdinfo")));
            assertTrue(deviceInfo.contains("sdkVer=12.1.16\ndbVer=17"));
            // The logs went out with this export, so no log export is left pending.
            assertFalse(TULog.getPendingExportLogsPref(app));
        }
    }

    @Test
    public void failedUploadKeepsTheArchiveWhichTheNextExportSendsOnce() throws Exception {
        try (SdkTestSupport.ExportServer server = new SdkTestSupport.ExportServer()) {
            TNAT_SDK_Helper.start(app, "deployment-1", server.url());
            SdkTestSupport.runSdkThreadFor(TUOreoUtilities.SEARCH_FOR_SISTER_APP_TIMEOUT);
            TNAT_INTERNAL_Globals.getDbInstance().execSQL("CREATE TABLE results (value INTEGER)");
            // While the status is 500 the server records nothing, so the body counts below show
            // successful uploads only.
            server.status = 500;
            List<Intent> exportsDone = listenForExports();

            Robolectric.buildService(AnaSDKService.class).create().get().onStartJob(null);
            waitFor(() -> !exportsDone.isEmpty());

            // The default here is true, so this only passes when the extra is present and false.
            assertFalse(exportsDone.get(0).getBooleanExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), true));
            File tempZip = new File(app.getFilesDir(), "TEMPZIP.zip");
            assertTrue(tempZip.exists());
            // Copy of the archive that failed to upload, written back below to replay it.
            byte[] kept = Files.readAllBytes(tempZip.toPath());

            server.status = 200;
            // With the server answering 200 the blocking export succeeds, and exactly one body is
            // recorded.
            Bundle retry = TUExportDB.exportDatabaseBlocking(app, TNAT_INTERNAL_Globals.DATABASE_NAME, "deployment-1", true, 0);
            assertTrue(retry.getBoolean("Export_Result_Flag"));
            assertEquals(1, server.bodies.size());

            // The same archive again is a duplicate: it is dropped, not sent.
            Files.write(tempZip.toPath(), kept);
            Bundle duplicate = TUExportDB.exportDatabaseBlocking(app, TNAT_INTERNAL_Globals.DATABASE_NAME, "deployment-1", true, 0);
            assertTrue(duplicate.isEmpty());
            assertEquals(1, server.bodies.size());
            // Dropping the duplicate also deletes the archive, so it is not retried again.
            assertFalse(tempZip.exists());
        }
    }

    @Test
    public void killSwitchKeepsTheSdkOffAndItsJobCancelsItself() {
        // The kill flag is set before start, so start is refused outright and schedules no job.
        TNAT_INTERNAL_Preference.setKillFlag(app, true);

        assertFalse(TNAT_SDK_Helper.start(app, "deployment-1", "http://127.0.0.1:9/export"));
        assertFalse(TNAT_EXTERNAL_Globals.isRunning());
        assertEquals(TNAT_INTERNAL_Preference.SDK_STATE_STOP, TNAT_INTERNAL_Preference.getSDKStatus(app));
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(JOB_ID));

        // The job is scheduled by hand to show that the job also obeys the kill flag, not only
        // start: its run returns false and leaves no pending job.
        TUOreoUtilities.schedulePeriodicJob(app, AnaSDKService.class);
        assertFalse(Robolectric.buildService(AnaSDKService.class).create().get().onStartJob(null));
        assertFalse(TUOreoUtilities.isPendingSDKJob(app, false));
    }

    @Test
    public void spentErrorBudgetStopsTheSdkAndANewPeriodRestoresIt() {
        TNAT_SDK_Helper.start(app, "deployment-1", "http://127.0.0.1:9/export");
        SdkTestSupport.runSdkThreadFor(TUOreoUtilities.SEARCH_FOR_SISTER_APP_TIMEOUT);
        TNAT_SDK_UncaughtExceptionHandler handler = TNAT_SDK_UncaughtExceptionHandler.getInstance();
        // The error count holds what is left of the daily budget, as the assertions show: with a
        // budget of 5, four errors leave 1 and the fifth stops the SDK.
        int budget = T_StaticDefaultValues.getDefaultDailyErrorCount();

        // Spends all but one unit of the budget, that is, budget - 1 errors.
        for (int i = 1; i < budget; i++) {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("error " + i));
        }
        assertTrue(TNAT_EXTERNAL_Globals.isRunning());
        assertEquals(1, TNAT_INTERNAL_Preference.getErrorCount(app));

        // The last unit stops the SDK and cancels its job.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("last"));
        assertFalse(TNAT_EXTERNAL_Globals.isRunning());
        assertFalse(TUOreoUtilities.isPendingSDKJob(app, false));

        // Moving the last reset 25 hours back puts the next error in a new period: the budget is
        // refilled, and this error spends one unit, leaving budget - 1.
        TNAT_INTERNAL_Preference.setLastErrorCountTimer(app, System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("next day"));
        assertEquals(budget - 1, TNAT_INTERNAL_Preference.getErrorCount(app));
    }

    /**
     * Registers before the job runs, so the broadcast sent when the export ends is not missed; the
     * returned list fills up as the main looper delivers broadcasts.
     */
    private List<Intent> listenForExports() {
        List<Intent> received = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(TUSDKCallbacks.getExportComplete_Action()), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 20 seconds. Each round idles the main looper so that queued broadcasts
        // are delivered, then sleeps 20 ms so the SDK's worker threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checks the condition once more, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    private SQLiteDatabase unzipDatabase(byte[] zip) throws Exception {
        File copy = new File(app.getCacheDir(), "uploaded.sqlite");
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
             FileOutputStream out = new FileOutputStream(copy)) {
            // The archive must hold the database as its first entry under this name; only that
            // entry is extracted.
            ZipEntry entry = in.getNextEntry();
            assertEquals("TNData_0.sqlite", entry.getName());
            in.transferTo(out);
        }
        // Opened read-only, so the row count cannot change the extracted copy.
        return SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static int rowsIn(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM results", null)) {
            // COUNT(*) always yields exactly one row, and moveToFirst selects it.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
