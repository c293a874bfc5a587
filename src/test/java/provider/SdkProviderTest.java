/*
 * Robolectric tests of storage reached through the SDK's content provider: the key-value store and
 * consent flag taken from the SdkApplication locator, and how ContentProviderDataSource treats
 * empty deletes and a table that does not exist.
 */
package provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.crash.CrashReporter;
import app.data.DataSource;
import app.db.DatabaseTable;
import app.device.SdkApplication;
import app.sdk.SdkConsent;
import app.storage.KeyValueRepository;
import meteor.test.and.grade.internet.connection.speed.Application;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkProviderTest {

    @Test
    public void keyValuesAndConsentAreStoredThroughTheProvider() {
        SdkApplication locator = SdkApplication.Companion.getInstance();
        KeyValueRepository store = locator.keyValueRepository();

        store.putString("last_public_ip", "127.0.0.1");
        // A second put under the same key replaces the first value.
        store.putString("last_public_ip", "127.0.0.2");
        store.putLong("last_public_ip_time", 42L);
        assertEquals("127.0.0.2", store.getString("last_public_ip", null));
        assertEquals(42L, store.getLong("last_public_ip_time", 0L));

        store.remove("last_public_ip");
        // After remove, the caller's default comes back.
        assertEquals("gone", store.getString("last_public_ip", "gone"));

        // Consent follows the preference flag: false until it is enabled, true right after.
        assertFalse(SdkConsent.INSTANCE.isConsentGiven(RuntimeEnvironment.getApplication()));
        locator.preferenceFlagRepository().setEnabled(true);
        assertTrue(SdkConsent.INSTANCE.isConsentGiven(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void emptyDeletesTouchNothingAndAnUnknownTableIsReportedNotThrown() {
        List<String> reports = new ArrayList<>();
        // Only the overload taking an exception and a message is recorded, so reports counts just
        // those calls.
        CrashReporter reporter = new CrashReporter() {
            @Override public void initialise(String apiConfigSecret) { }
            @Override public void report(Throwable e) { }
            @Override public void report(String message) { }
            @Override public void report(Exception e, String message) { reports.add(message); }
        };
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The authority is the package name plus .sdkprovider.
        DataSource dataSource = new ContentProviderDataSource(app.getContentResolver(),
                new app.sdk.SdkProviderUris(app.getPackageName() + ".sdkprovider"), new app.device.DeviceSdk(), reporter);
        // A table that is never created; its create SQL and converters are empty.
        DatabaseTable<String> unknown = new DatabaseTable<String>("no_such_table") {
            @Override public String getCreateSql() { return ""; }
            @Override public String fromCursor(Cursor cursor) { return ""; }
            @Override public ContentValues toContentValues(String item) { return new ContentValues(); }
        };

        // Empty id lists delete nothing, return 0 and report no error.
        assertEquals(0, dataSource.deleteByIds(unknown, Collections.emptyList()));
        assertEquals(0, dataSource.deleteWhereIn(unknown, "id", Collections.emptyList()));
        assertTrue(reports.isEmpty());

        // A lookup in the missing table returns null and is reported once through the
        // exception-and-message overload instead of throwing.
        assertNull(dataSource.getById(unknown, 1L));
        assertEquals(1, reports.size());
    }
}
