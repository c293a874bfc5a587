/*
 * Checks rules of the SDK's framework layer: per-test quota reservation, flooring of the install
 * time, pausing and ordering in the network queue, the logger's file and pending-export flag, and
 * counting of media segments by track format. setUp resets state through
 * SdkTestSupport.freshProcess and then hands the application to the globals. Every test touches
 * preferences or configuration through those globals.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.exoplayer2.Format;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.freshProcess();
        TNAT_INTERNAL_Globals.setContext(app);
    }

    @Test
    public void usedUpQuotaRefusesTheTestUntilTheNextPeriod() {
        // One hour in milliseconds, passed as the quota period.
        long hour = 60 * 60 * 1000L;
        // The first 600 fit within 1000. A second 600 would make 1200, so it is refused and the
        // recorded use stays at 600.
        assertTrue(TNAT_SDK_Helper.reserveQoSTestQuota(app, "video", 600, 1000, hour));
        assertFalse(TNAT_SDK_Helper.reserveQoSTestQuota(app, "video", 600, 1000, hour));
        assertEquals(600, TNAT_SDK_QoSTEST_Preference.getCurrentQuotaUsedForTest(app, "video", -1));
        // Each test name has its own quota, so ping is unaffected by video's use.
        assertTrue(TNAT_SDK_Helper.reserveQoSTestQuota(app, "ping", 600, 1000, hour));

        // Moving video's quota start back one hour puts the next reservation in a new period, so
        // 600 fits again.
        TNAT_SDK_QoSTEST_Preference.setStartOFQuotaForTest(app, "video", System.currentTimeMillis() - hour);
        assertTrue(TNAT_SDK_Helper.reserveQoSTestQuota(app, "video", 600, 1000, hour));
    }

    @Test
    public void installTimeIsFlooredToTheConfiguredInterval() {
        // With no install time stored, the getter returns the default error code.
        assertEquals(T_StaticDefaultValues.getDefaultErrorCode(), TNAT_INTERNAL_Preference.getSDKInstallTimestamp(app));
        TUConfiguration.setSDKInstallTime(app, 7250);
        TNAT_INTERNAL_Globals.getConfiguration().tutFloorInstallInSeconds = 3600;
        // A floor of 3600 s turns 7250 into 7200, two whole intervals.
        assertEquals(7200, TNAT_INTERNAL_Preference.getSDKInstallTimestamp(app));
        TUConfiguration.setSDKInstallTime(app, 3000);
        // 3000 floors to 0, and the getter is expected to return the error code for it rather than
        // 0.
        assertEquals(T_StaticDefaultValues.getDefaultErrorCode(), TNAT_INTERNAL_Preference.getSDKInstallTimestamp(app));
    }

    @Test
    public void pausedQueueKeepsItsOperationsAndRunsTheFrontOneFirstOnResume() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        // The queue is stopped before anything is added, so neither operation can start yet.
        TUNetworkQueue.stopQueueExecutions();
        TUNetworkQueue.addToEndOfQueue(() -> ran.add("end"), "end");
        // Added second but placed at the front, so it should run first.
        TUNetworkQueue.addToFrontOfQueue(() -> ran.add("front"), "front");
        // Gives any worker 100 ms to run something while the queue is stopped.
        Thread.sleep(100);
        assertTrue(ran.isEmpty());
        assertEquals(2, TUNetworkQueue.numberOfElementsInQueue());

        TUNetworkQueue.startQueueExecutions();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for up to 5 s until both operations have run.
        while (ran.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(List.of("front", "end"), ran);
    }

    @Test
    public void loggerWritesItsFileAndKeepsItWhenTheExportFails() throws Exception {
        // The export goes to loopback port 9, where the upload is expected to fail.
        TNAT_INTERNAL_Globals.getConfiguration().exportURL = "http://127.0.0.1:9/export";
        TULoggerConfig config = new TULoggerConfig(app, "deployment-1", "TNAT_SDK", "12.1.16", "17", "");
        TULogger logger = TULog.init(config);
        // A second init with an equal config is expected to return the very same logger.
        assertSame(logger, TULog.init(new TULoggerConfig(app, "deployment-1", "TNAT_SDK", "12.1.16", "17", "")));
        TNAT_SDK_Logger.setLogger(logger);

        TNAT_SDK_Logger.e("SdkRulesTest", "went wrong", new IllegalStateException("cause"));
        // Export is attempted and expected to fail, which leaves the file and the pending flag in
        // place.
        TULog.exportAndClearLogs();

        File log = new File(app.getFilesDir(), "TLogs/TNAT_SDK/TNAT_SDK.tlog");
        // The file lives under the app's files directory, in TLogs, a folder named after the SDK
        // name, and a .tlog file of that name. A line is written as tag, colon, then message.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("SdkRulesTest: went wrong"));
        // The pending-export preference stays set after the failed export.
        assertTrue(TULog.getPendingExportLogsPref(app));
    }

    @Test
    public void mediaSegmentsCountOnlyTheirTrackFormat() {
        // hd is 1280 x 720; sd is the same format changed to 640 x 360.
        Format hd = new Format.Builder().setCodecs("avc1").setPeakBitrate(3000000).setFrameRate(30).setWidth(1280).setHeight(720).build();
        Format sd = hd.buildUpon().setWidth(640).setHeight(360).build();
        // hd is the segments' own track format; calls made with sd are expected to be ignored.
        TUMediaSegments segments = new TUMediaSegments(100, hd, 5000, 2000);

        segments.updateNumberOfMediaRequests(hd);
        segments.updateNumberOfMediaRequests(sd);
        segments.updateSegmentsDownloaded(hd, 4000, 2000);
        segments.updateSegmentsDownloaded(sd, 9000, 2000);
        segments.updateMediaLoadStartTime(9000, hd);

        // Only the hd calls count: one request, 4000 bytes and 2000 ms of playable media; the sd
        // request and its 9000 bytes are left out.
        assertEquals(1, segments.getMediaSegmentsRequested());
        assertEquals(4000, segments.getBytesTransferred());
        assertEquals(2000, segments.getTotalPlayableDuration());
        assertEquals(3000, segments.getFirstMediaSegmentStartPositionMs());
        assertEquals(7000, segments.getLastMediaSegmentStartPositionMs());
    }
}
