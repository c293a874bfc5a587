/*
 * Starts the SDK in a Robolectric sandbox by sending an initialise command with freshly encrypted
 * secrets to its command service, then checks what the start leaves behind: stored encrypted and
 * parsed secrets, a session counter, a chained crash handler and a periodic keep-alive job. A
 * start counts as finished when the SDK adds one observer to the process lifecycle. So each start
 * follows a release of the application delegate and an idle of the main looper, which fix a
 * baseline observer count. The repeated start and the start from the keep-alive job reuse that
 * baseline.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.config3.ApiSecret;
import android.os.Bundle;
import app.task.scheduling.CommandType;
import app.util.BundleUtils;
import com.raltatia.sdk.data.task.KeepAliveJobService;
import com.raltatia.sdk.data.task.TaskSdkService;
import org.robolectric.Robolectric;
import app.secrets.SecretsCryptor;
import pa.CrashCatcherExceptionHandler;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** Secrets in the migrated format, encrypted here with a made-up key. */
    static String encryptedSecrets(String dataEndpoint) {
        // The crash reporter ignores every call; only the cryptor's codec and cryptor are used
        // afterwards.
        SecretsCryptor cryptor = new SecretsCryptor(new app.crash.CrashReporter() {
            @Override public void initialise(String apiConfigSecret) { }
            @Override public void report(Throwable e) { }
            @Override public void report(String message) { }
            @Override public void report(Exception e, String message) { }
        });
        byte[] key = new byte[32];
        // The encoded key leads the string and each encrypted value follows it after an '&', so
        // the seven values give eight fields.
        StringBuilder out = new StringBuilder(cryptor.getCodec().encode(key));
        // The order of these seven values fixes which field each ends up in on the parsed
        // ApiSecret the test checks.
        for (String value : new String[] {"id", "secret", "hmac", "code", "http://127.0.0.1:9/api", dataEndpoint, ""}) {
            out.append('&').append(cryptor.getCodec().encode(cryptor.getCryptor().encrypt(key, value.getBytes(StandardCharsets.UTF_8))));
        }
        return out.toString();
    }

    /**
     * Waits until the initialisation's last step on the main thread, which runs on every start:
     * the SDK's lifecycle listener is attached to the process lifecycle.
     */
    private static void waitForInitialisation(int observersBefore) throws InterruptedException {
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Each pass sleeps 50 ms and then runs what the SDK posted to the main looper, so 200
        // passes allow about ten seconds; the loop stops once the count leaves the baseline.
        for (int i = 0; i < 200 && lifecycle.getObserverCount() == observersBefore; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one new observer is required, so a start that attached the listener twice fails
        // here as well as one that never finished.
        assertEquals(observersBefore + 1, lifecycle.getObserverCount());
    }

    /** Sends INITIALISE_SDK with the key to the SDK's command service. */
    private static void initialise(Application app, String apiKey) {
        Bundle bundle = new Bundle();
        BundleUtils.putEnum(bundle, "EXECUTION_TYPE", CommandType.INITIALISE_SDK);
        bundle.putString("API_KEY", apiKey);
        // The service is created and given one start command with no flags and start id 1, as the
        // platform would deliver the intent.
        Robolectric.buildService(TaskSdkService.class, TaskSdkService.createIntent(app, bundle)).create().startCommand(0, 1);
    }

    @Test
    public void theSdkInitialisesOnceWithItsSecretsChainsTheCrashHandlerAndSchedulesItsKeepAliveJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkApplication locator = SdkApplication.Companion.getInstance();
        List<Throwable> previous = new ArrayList<>();
        // Set as the default before the start so the SDK's crash handler finds it and forwards to
        // it; the list records what arrives.
        Thread.UncaughtExceptionHandler before = (thread, e) -> previous.add(e);
        Thread.setDefaultUncaughtExceptionHandler(before);
        String secrets = encryptedSecrets("https://data-api.example.test");

        // Earlier tests in this sandbox may have left the listener attached.
        locator.applicationDelegate().release();
        shadowOf(Looper.getMainLooper()).idle();
        int observers = ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount();

        initialise(app, secrets);
        waitForInitialisation(observers);

        // The string passed in is kept both as the encrypted secrets and as the API key.
        assertEquals(secrets, locator.getSecureInfoRepository().getEncryptedApiSecrets());
        assertEquals(secrets, locator.apiKeyStore().getApiKey());
        assertEquals(new ApiSecret("hmac", "id", "secret", "code", "", "", "http://127.0.0.1:9/api",
                "https://data-api.example.test"), locator.getSecureInfoRepository().getApiSecret());
        assertEquals(1L, locator.keyValueRepository().getLong("session_index", 0L));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashCatcherExceptionHandler);
        RuntimeException crash = new RuntimeException("crash");
        // Calling the installed handler directly checks the chain without crashing the test
        // thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, previous.get(0));

        // A second start attaches the listener again but sets nothing up.
        locator.applicationDelegate().release();
        shadowOf(Looper.getMainLooper()).idle();
        initialise(app, secrets);
        waitForInitialisation(observers);
        // Still one session after the second start, showing that the repeated start skipped setup.
        assertEquals(1L, locator.keyValueRepository().getLong("session_index", 0L));

        // The start schedules the keep-alive job, whose run starts the SDK again with the stored key.
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Scheduling can lag the start, so this polls for up to about four seconds before reading
        // the pending job.
        for (int i = 0; i < 200 && jobs.getPendingJob(KeepAliveJobService.JOB_ID) == null; i++) Thread.sleep(20);
        // The job repeats at the shortest period the platform allows.
        assertEquals(JobInfo.getMinPeriodMillis(), jobs.getPendingJob(KeepAliveJobService.JOB_ID).getIntervalMillis());
        locator.applicationDelegate().release();
        shadowOf(Looper.getMainLooper()).idle();
        // The job runs without parameters; its start shows up as the listener attached again
        // against the same baseline.
        Robolectric.buildService(KeepAliveJobService.class).create().get().onStartJob(null);
        waitForInitialisation(observers);
        // Detaches the listener and drops the default crash handler so later tests in the sandbox
        // start from neither.
        locator.applicationDelegate().release();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
