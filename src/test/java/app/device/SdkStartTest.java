package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import com.raltatia.sdk.data.task.TaskSdkService;
import org.robolectric.Robolectric;
import app.secrets.SecretsCryptor;
import pa.CrashCatcherExceptionHandler;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** Secrets in the migrated format, encrypted here with a made-up key. */
    static String encryptedSecrets(String dataEndpoint) {
        SecretsCryptor cryptor = new SecretsCryptor(new app.crash.CrashReporter() {
            @Override public void initialise(String apiConfigSecret) { }
            @Override public void report(Throwable e) { }
            @Override public void report(String message) { }
            @Override public void report(Exception e, String message) { }
        });
        byte[] key = new byte[32];
        StringBuilder out = new StringBuilder(cryptor.getCodec().encode(key));
        for (String value : new String[] {"id", "secret", "hmac", "code", "http://127.0.0.1:9/api", dataEndpoint, ""}) {
            out.append('&').append(cryptor.getCodec().encode(cryptor.getCryptor().encrypt(key, value.getBytes(StandardCharsets.UTF_8))));
        }
        return out.toString();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Sends INITIALISE_SDK with the key to the SDK's command service. */
    private static void initialise(Application app, String apiKey) {
        Bundle bundle = new Bundle();
        BundleUtils.putEnum(bundle, "EXECUTION_TYPE", CommandType.INITIALISE_SDK);
        bundle.putString("API_KEY", apiKey);
        Robolectric.buildService(TaskSdkService.class, TaskSdkService.createIntent(app, bundle)).create().startCommand(0, 1);
    }

    @Test
    public void theSdkInitialisesOnceWithItsSecretsAndChainsTheCrashHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkApplication locator = SdkApplication.Companion.getInstance();
        List<Throwable> previous = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = (thread, e) -> previous.add(e);
        Thread.setDefaultUncaughtExceptionHandler(before);
        String secrets = encryptedSecrets("https://data-api.example.test");

        initialise(app, secrets);
        // The session starts last, after the secrets are stored.
        waitFor(() -> locator.keyValueRepository().getLong("session_index", 0L) == 1L);

        assertEquals(secrets, locator.getSecureInfoRepository().getEncryptedApiSecrets());
        assertEquals(secrets, locator.apiKeyStore().getApiKey());
        assertEquals(new ApiSecret("hmac", "id", "secret", "code", "", "", "http://127.0.0.1:9/api",
                "https://data-api.example.test"), locator.getSecureInfoRepository().getApiSecret());
        waitFor(() -> locator.keyValueRepository().getLong("session_index", 0L) == 1L);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashCatcherExceptionHandler);
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, previous.get(0));

        initialise(app, secrets);
        Thread.sleep(500);
        assertEquals(1L, locator.keyValueRepository().getLong("session_index", 0L));
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
