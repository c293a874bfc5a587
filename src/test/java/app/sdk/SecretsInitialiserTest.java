/*
 * Checks how SecretsInitialiser turns a stored secrets string into an ApiSecret and the string to
 * keep. migrated builds the '&'-separated form through the initialiser's own SecretsCryptor, and
 * the legacy test builds a Base64 AES-CBC blob under APP_KEY by hand. The tests cover strings
 * whose fields are already in the new order, older field orders that are rearranged and encrypted
 * again, a key that doesn't match the parts, and input that isn't Base64. Reports sent to the
 * crash reporter are collected so their count can be checked.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.config3.ApiSecret;
import app.crash.CrashReporter;
import app.crypto.AesCryptor;
import app.secrets.SecretsCryptor;

@RunWith(RobolectricTestRunner.class)
public class SecretsInitialiserTest {
    /**
     * 32 ASCII bytes, the AES key of the initialiser's AesCryptor and of the hand-built legacy
     * blob.
     */
    private static final byte[] APP_KEY = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    /**
     * Holds every message or exception string reported, in order.
     */
    private final List<String> reports = new ArrayList<>();
    private final CrashReporter reporter = new CrashReporter() {
        @Override public void initialise(String apiConfigSecret) { }
        @Override public void report(Throwable e) { reports.add(e.toString()); }
        @Override public void report(String message) { reports.add(message); }
        @Override public void report(Exception e, String message) { reports.add(message); }
    };
    private final SecretsCryptor secretsCryptor = new SecretsCryptor(reporter);
    private final SecretsInitialiser initialiser = new SecretsInitialiser(new AesCryptor(APP_KEY), secretsCryptor);

    /** The migrated format: key & clientId & secret & hmac & code & api & data & sentry, each part AES under the key. */
    private String migrated(byte[] key, String... values) {
        // Starts with the encoded key; each value is then encrypted under that key, encoded and
        // joined with '&', in the order the caller gives them.
        StringBuilder out = new StringBuilder(secretsCryptor.getCodec().encode(key));
        for (String value : values) {
            out.append('&').append(secretsCryptor.getCodec().encode(
                    secretsCryptor.getCryptor().encrypt(key, value.getBytes(StandardCharsets.UTF_8))));
        }
        return out.toString();
    }

    @Test
    public void migratedSecretsDecryptAndAreKeptWhenTheyNameTheDataApi() {
        String encrypted = migrated(new byte[32], "id-1", "secret-1", "hmac-1", "code-1",
                "https://api.example.test", "https://data-api.example.test", "https://key@sentry.example.test/1");
        // Reports go to the local list, so any report would show up there.
        initialiser.crashReporter = reporter;

        SecretsInitialiser.InitialisedSecretsResult result = initialiser.initialiseSecrets(encrypted);

        // With the data endpoint already in place, the stored string is kept as given.
        assertEquals(encrypted, result.getEncryptedApiSecrets());
        // The ApiSecret constructor takes hmac, id, secret, code and sentry first, then an empty
        // field, api and data, which differs from the order of the stored parts.
        assertEquals(new ApiSecret("hmac-1", "id-1", "secret-1", "code-1", "https://key@sentry.example.test/1", "",
                "https://api.example.test", "https://data-api.example.test"), result.getApiSecret());
    }

    @Test
    public void migratedSecretsWithoutTheDataApiAreMovedAndEncryptedAgain() {
        // Before the migration the parts held sentry, api and data in that order.
        String encrypted = migrated(new byte[32], "id-2", "secret-2", "hmac-2", "code-2",
                "https://sentry.example.test/2", "https://api.example.test", "https://data-api.example.test");

        SecretsInitialiser.InitialisedSecretsResult result = initialiser.initialiseSecrets(encrypted);

        ApiSecret moved = result.getApiSecret();
        assertEquals("https://api.example.test", moved.getApiEndpoint());
        assertEquals("https://data-api.example.test", moved.getDataEndpoint());
        assertEquals("https://sentry.example.test/2", moved.getSentryUrl());
        // The rearranged secret is encrypted again, so the string to store differs from the input.
        assertNotEquals(encrypted, result.getEncryptedApiSecrets());
        // Encrypted again under a new key, it reads back as the moved secret.
        assertEquals(moved, initialiser.initialiseSecrets(result.getEncryptedApiSecrets()).getApiSecret());
    }

    @Test
    public void aWrongKeyGivesNoSecret() {
        String encrypted = migrated(new byte[32], "id", "secret", "hmac", "code", "api", "https://data-api", "sentry");
        // A different 32-byte key; the parts after it were encrypted under another key, so they
        // can't be read with this one.
        String wrongKey = secretsCryptor.getCodec().encode(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32});

        SecretsInitialiser.InitialisedSecretsResult result =
                initialiser.initialiseSecrets(wrongKey + encrypted.substring(encrypted.indexOf('&')));

        assertNull(result.getApiSecret());
    }

    @Test
    public void legacySecretsDecryptFromTheirJson() throws Exception {
        String json = "{\"client\":{\"hmac\":\"h\",\"id\":\"i\",\"secret\":\"s\",\"code\":\"c\",\"sentryUrl\":\"u\"},"
                + "\"endpoints\":{\"api\":\"https://api.example.test\",\"data\":\"https://data.example.test\"}}";
        byte[] iv = new byte[16];
        // Builds the older format by hand: AES/CBC with PKCS5 padding under APP_KEY, the IV left
        // as created.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(APP_KEY, "AES"),
                new javax.crypto.spec.IvParameterSpec(iv));
        byte[] body = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        // The first 16 bytes of the blob hold the same IV the cipher used, since both arrays start
        // zero-filled, and the ciphertext follows from offset 16.
        byte[] blob = new byte[16 + body.length];
        System.arraycopy(body, 0, blob, 16, body.length);

        // NO_WRAP keeps the Base64 on one line, with no line breaks in the stored string.
        String encrypted = Base64.encodeToString(blob, Base64.NO_WRAP);
        SecretsInitialiser.InitialisedSecretsResult result = initialiser.initialiseSecrets(encrypted);

        assertEquals(new ApiSecret("h", "i", "s", "c", "u", "", "https://api.example.test", "https://data.example.test"),
                result.getApiSecret());
        // A legacy string that decrypts is kept unchanged, like a current-format one.
        assertEquals(encrypted, result.getEncryptedApiSecrets());
    }

    @Test
    public void legacySecretsThatAreNotBase64AreReportedAndGiveNoSecret() {
        initialiser.crashReporter = reporter;

        // The space and "!" aren't Base64 characters, so decoding fails; the failure is reported
        // once and no secret is returned.
        assertNull(initialiser.initialiseSecrets("not base64 !").getApiSecret());
        assertEquals(1, reports.size());
    }
}
