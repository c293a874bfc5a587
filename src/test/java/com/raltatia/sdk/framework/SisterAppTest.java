/*
 * Checks the broadcast exchange that keeps a single SDK running among apps on a device. setUp
 * starts the SDK, which sends a request naming its package. The tests then answer or ask as a
 * second app through fromSister, where sdkInitTimestamp decides which start counts as earlier.
 * Finally they move the SDK thread forward so it acts on the broadcast.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * One SDK per device: the SDK whose start is later stops after the broadcast exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class SisterAppTest {
    /**
     * Package put into every broadcast the test fakes as coming from the other app; lastBroadcast
     * uses it to skip those.
     */
    private static final String OTHER_APP = "com.example.sister";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.freshProcess();
        // The SDK thread is not moved forward here, so the sister-app search is still pending when
        // each test begins.
        TNAT_SDK_Helper.start(app, "deployment-1", "http://127.0.0.1:9/export");
    }

    @Test
    public void answerFromAnAppThatStartedEarlierKeepsThisSdkOff() {
        Intent ask = lastBroadcast(TUOreoUtilities.REQUEST_SDK_RUNNING_ACTION);
        assertEquals(app.getPackageName(), ask.getStringExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_PACKAGE_EXTRA));

        // A timestamp of 1 is earlier than any real start, so the other app wins, and this SDK
        // must not start once the search times out.
        app.sendBroadcast(fromSister(TUOreoUtilities.RESPONSE_SDK_RUNNING_ACTION, 1L));
        SdkTestSupport.runSdkThreadFor(TUOreoUtilities.SEARCH_FOR_SISTER_APP_TIMEOUT);

        assertFalse(TUOreoUtilities.isShouldStartSDK());
        assertFalse(TNAT_EXTERNAL_Globals.isRunning());
        assertTrue(TNAT_EXTERNAL_Globals.isAndroidOStop());
        assertEquals(TNAT_INTERNAL_Preference.SDK_STATE_STOP, TNAT_INTERNAL_Preference.getSDKStatus(app));
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(11195028));
    }

    @Test
    public void laterStartedAppIsAnsweredAndAnEarlierOneStopsTheRunningSdk() {
        // No reply arrives during the search, so this SDK starts.
        SdkTestSupport.runSdkThreadFor(TUOreoUtilities.SEARCH_FOR_SISTER_APP_TIMEOUT);
        assertTrue(TNAT_EXTERNAL_Globals.isRunning());

        // A request from an app that started a minute later is answered with this package and a
        // running flag, and this SDK keeps running.
        app.sendBroadcast(fromSister(TUOreoUtilities.REQUEST_SDK_RUNNING_ACTION, System.currentTimeMillis() + 60000));
        // Runs only what is already due on the SDK thread, without moving its clock.
        SdkTestSupport.runSdkThreadFor(0);
        Intent answer = lastBroadcast(TUOreoUtilities.RESPONSE_SDK_RUNNING_ACTION);
        assertEquals(app.getPackageName(), answer.getStringExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_PACKAGE_EXTRA));
        assertTrue(answer.getBooleanExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA, false));
        assertTrue(TNAT_EXTERNAL_Globals.isRunning());

        // A request stamped earlier than this SDK's start makes the running SDK stop and cancel
        // its job.
        app.sendBroadcast(fromSister(TUOreoUtilities.REQUEST_SDK_RUNNING_ACTION, 1L));
        SdkTestSupport.runSdkThreadFor(0);
        assertFalse(TNAT_EXTERNAL_Globals.isRunning());
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(11195028));
        assertEquals(TNAT_INTERNAL_Preference.SDK_STATE_STOP, TNAT_INTERNAL_Preference.getSDKStatus(app));
    }

    private static Intent fromSister(String action, long sdkInitTimestamp) {
        return new Intent(action)
                .putExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_PACKAGE_EXTRA, OTHER_APP)
                .putExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp)
                .putExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA, true);
    }

    private Intent lastBroadcast(String action) {
        // The shadow records every broadcast, including those the test sends as the other app, so
        // the newest one with this action that does not carry OTHER_APP is the SDK's own.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())
                    && !OTHER_APP.equals(sent.get(i).getStringExtra(TUOreoUtilities.REQUEST_SDK_RUNNING_PACKAGE_EXTRA))) {
                return sent.get(i);
            }
        }
        // With no matching broadcast the test fails, naming the action.
        throw new AssertionError("no " + action + " sent");
    }
}
