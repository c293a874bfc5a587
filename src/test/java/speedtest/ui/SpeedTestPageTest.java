/*
 * Robolectric tests of the speed-test page (MapFragment) inside MainActivity: a full manual run
 * against local test servers, state changes fed straight to the page's onStateChanged, a failed
 * run, and sharing a screenshot from the navigation drawer. Each test starts and ends with the
 * database singleton reset, and setUp attaches SdkProvider under the package name plus
 * .sdkprovider so SDK storage works. runUntil and waitFor let background work finish while the
 * main looper is idled, since saved results and counters arrive after the state change that causes
 * them.
 */
package speedtest.ui;

import static app.icmp.MeasurementJobsTest.withRunningClock;
import static meteor.test.and.grade.internet.connection.speed.activities.ScreensTest.forgetDatabase;
import static meteor.test.and.grade.internet.connection.speed.activities.ScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.config3.ConfigResult;
import app.location.DeviceLocationRepository;
import backend.SdkBackendServer;
import app.device.SdkApplication;
import app.maps.MapPreferences;
import app.tasks.ActiveTaskChecker;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import provider.SdkProvider;
import model.SpeedTestResult;
import runner.SpeedTestRunner;
import speedtest.TestState;
import transfer.SpeedTestServer;

/**
 * The speed-test page of the main screen, reported to as its presenter reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestPageTest {

    @Before
    public void setUp() throws Exception {
        forgetDatabase();
        // SdkProvider is attached under the authority the SDK's data source queries.
        Robolectric.setupContentProvider(SdkProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".sdkprovider");
        MapPreferences.setFlag("pref_monster_dialog_history");
    }

    @After
    public void tearDown() throws Exception {
        // The error flag lives on the shared enum constant.
        TestState.PING_RUNNING.setError(false);
        forgetDatabase();
    }

    @Test
    public void startRunsTheConfiguredSpeedTestAgainstTheServerAndShowsTheSavedResult() throws Exception {
        SdkBackendServer backend = new SdkBackendServer(new File("unused"), null).start();
        // Binding port 0 picks a free port and the try block closes it again, so nothing listens
        // there and connections to it are refused.
        int refusingPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            refusingPort = socket.getLocalPort();
        }
        try (SpeedTestServer server = new SpeedTestServer()) {
            SdkApplication sdk = SdkApplication.instance;
            // Enabling the preference flag turns on SDK consent before the run.
            sdk.preferenceFlagRepository().setEnabled(true);
            // This fix is handed straight to the location repository below; the saved result must
            // carry its 48.85 and 2.34.
            Location fix = new Location("gps");
            fix.setLatitude(48.85);
            fix.setLongitude(2.34);
            ((DeviceLocationRepository) sdk.locationRepository()).onLocationChanged(fix);
            // The device's snapshot and public IP come first; the results go to a data endpoint that refuses them.
            String json = "{\"content\":{\"lastModifiedAt\":\"2026-12-01T00:00:00Z\",\"metaId\":1,\"config_id\":7,\"config_hash\":\"s\",\"cohort_id\":\"c1\",\"config\":{"
                    + "\"api\":{\"public_ip_endpoint\":\"" + backend.getUrl() + "/public-ip\"},"
                    + "\"icmp\":{\"destination\":\"127.0.0.1\",\"destinations\":[],\"count\":3,\"interval\":200,\"ping_binary\":\"ping%s\"},"
                    + "\"speed_test\":{\"duration_max_download\":300,\"media_count_max_download\":100,"
                    + "\"short_distance_servers\":[{\"server\":\"" + server.url("/download?bytes=1000000") + "\",\"score\":1}]},"
                    + "\"throughput\":{\"upload\":[{\"url\":\"" + server.url("/upload") + "\",\"http_method\":\"PUT\",\"url_suffix_range\":0,\"monitor_collection_rate_ms\":5,\"test_size\":0}]},"
                    + "\"tasks\":[{\"name\":\"manual speed test\",\"schedule\":{\"manual_execution\":true},"
                    + "\"endpoint\":\"https://127.0.0.1:" + refusingPort + "/data\","
                    + "\"jobs\":[\"CORE\",\"PUBLIC_IP\",\"LATENCY\",\"DOWNLOAD_SPEED\",\"UPLOAD_SPEED\",\"SEND_RESULTS\"]}]}}}";
            // The JSON points the public-IP lookup at the backend, download and upload at the
            // local server, and the manual task with its six jobs at the refused port; it is cast
            // to Success and saved before the activity starts so the page uses it.
            sdk.configRepository().saveConfig((ConfigResult.Success) sdk.configSyncer().getConfigMapper().parseConfig(json));
            // setup drives the activity to resumed; closing the controller in try-with-resources
            // tears it down.
            try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
                MapFragment page = controller.get().mapFragment;
                ShadowLooper.idleMainLooper();

                // The first click starts the configured manual task.
                page.requireView().findViewById(R.id.startButton).performClick();
                // Pressed again while the test runs, start resumes its display and starts no second run.
                runUntil(() -> page.testRunner.snapshot != null && ActiveTaskChecker.hasManualRunningTask());
                page.requireView().findViewById(R.id.startButton).performClick();
                // A positive lastDuration marks the run as finished.
                runUntil(() -> page.lastDuration > 0);

                assertEquals("Test complete", page.stateText.getText().toString());
                SpeedTestResult saved = page.adapter.latestTest;
                assertTrue(saved.downloadSpeed > 0 && saved.uploadSpeed > 0);
                assertEquals("127.0.0.1", saved.publicIp);
                assertEquals(48.85, saved.latitude, 0);
                assertEquals(2.34, saved.longitude, 0);
                // Exactly one upload of 50 000 bytes reached the server, confirming the second
                // click started no second run.
                assertEquals(50_000, server.uploads.get(0).length);
                assertEquals(1, server.uploads.size());
                // The three indicator alphas sum to exactly 1 once the run ends.
                assertEquals(1f, page.pingIndicator.getAlpha() + page.downloadIndicator.getAlpha() + page.uploadIndicator.getAlpha(), 0f);
                // The latest-test line is built from the saved result's download, upload and
                // latency.
                assertEquals("Latest test: " + saved.downloadSpeed + " kbps down, " + saved.uploadSpeed + " kbps up, " + saved.latency + " ms",
                        page.adapter.latestText.getText().toString());
            }
        } finally {
            backend.stop();
        }
    }

    /** Runs the main looper with the clock running until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        withRunningClock(() -> {
            // At most 1000 rounds of a 10 ms pause followed by an idle, roughly ten seconds,
            // before the final assertion fails.
            for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
                LockSupport.parkNanos(10_000_000L);
                ShadowLooper.idleMainLooper();
            }
            return null;
        });
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aFinishedTestShowsItsPhasesAndIsSavedToHistory() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            MapFragment page = activity.mapFragment;
            assertEquals("Ready", page.stateText.getText().toString());
            SpeedTestRunner runner = new SpeedTestRunner();
            // The runner's signal strength is what the page shows as ping, 23 ms.
            runner.setSignalStrength(23);
            page.onStateChanged(TestState.PING_RUNNING, runner);
            ShadowLooper.idleMainLooper();
            assertEquals("Measuring ping", page.stateText.getText().toString());
            assertEquals("Ping 23 ms", ((TextView) page.sidePanelLeft).getText().toString());

            runner.setDownloadSpeed(48000);
            // 3 MiB of download bytes, shown later in the history header as 3 MB.
            runner.setDownloadBytes(3 * 1024 * 1024);
            runner.setUploadSpeed(9000);
            // Completing the test saves the runner's values as a result, which the waitFor below
            // lets land.
            page.onStateChanged(TestState.COMPLETED, runner);
            ShadowLooper.idleMainLooper();
            assertEquals("Test complete", page.stateText.getText().toString());
            waitFor(() -> page.lastDuration > 0);
            assertEquals("Latest test: 48000 kbps down, 9000 kbps up, 23 ms", page.adapter.latestText.getText().toString());

            ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(3, false);
            ShadowLooper.idleMainLooper();
            // Switching to page 3 creates the history page; ViewPager2's FragmentStateAdapter tags
            // it f followed by its item id, here 3.
            HistoryFragment history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("f3");
            // The history list loads from the database, so it is polled until the one saved row
            // appears.
            waitFor(() -> history.adapter.getItemCount() == 1);
            assertEquals(48000, history.adapter.items.get(0).result.downloadSpeed);
            assertEquals("1 Results | 3 MB of data used", history.listHeaderText.getText().toString());

            // The saved row's download speed is changed and written back through the DAO; the
            // page, shown again, must read 1000, so it reads the stored row rather than keeping
            // the runner's 48000.
            history.adapter.items.get(0).result.downloadSpeed = 1000;
            SpeedTestDatabase.getInstance(activity).speedTestDao().update(history.adapter.items.get(0).result);
            ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(0, false);
            ShadowLooper.idleMainLooper();
            assertEquals("Latest test: 1000 kbps down, 9000 kbps up, 23 ms", activity.mapFragment.adapter.latestText.getText().toString());
        }
    }

    @Test
    public void aFailedTestShowsTheFailureAndSavesNothing() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MapFragment page = controller.get().mapFragment;
            // With the error flag set, even the ping state shows failure and nothing is written to
            // the database.
            TestState.PING_RUNNING.setError(true);
            page.onStateChanged(TestState.PING_RUNNING, new SpeedTestRunner());
            ShadowLooper.idleMainLooper();
            assertEquals("The test failed", page.stateText.getText().toString());
            assertEquals(0, page.dao().getCount());
        }
    }

    @Test
    public void theDrawerSharesAScreenshotOfTheScreen() throws Exception {
        ComponentName target = new ComponentName("share.target", "share.target.SendActivity");
        // A fake activity that accepts ACTION_SEND for images, so the share chooser has a target
        // to resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            NavigationView navigation = activity.findViewById(R.id.navigationView);
            // Triggers the drawer's share item as a tap would.
            navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
            ShadowLooper.idleMainLooper();
            // The share goes through a chooser that wraps the SEND intent.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The image is exposed as a content URI under the app's package authority, pointing at
            // the screenshot written to the cache directory, which must be non-empty.
            assertEquals("content://meteor.test.and.grade.internet.connection.speed/screenshots/Example_SpeedTest.jpg",
                    ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString());
            assertTrue(new File(activity.getCacheDir(), "Example_SpeedTest.jpg").length() > 0);
        }
    }
}
