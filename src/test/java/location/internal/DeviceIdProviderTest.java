/*
 * Checks that SdkApplication's device id provider makes an id of a fixed shape, stores it in the
 * SDK's key-value store under DEVICE_ID_TIME and returns the same value on a second call.
 * SdkProvider is registered under the authority BaseSdkApplication names before the locator is
 * used.
 */
package location.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.BaseSdkApplication;
import app.device.SdkApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import provider.SdkProvider;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {

    @Test
    public void theDeviceIdIsMadeOnceKeptInTheSdkStoreAndReadBack() {
        // As on a device, the SDK's provider starts before anything asks the locator.
        Robolectric.setupContentProvider(SdkProvider.class,
                BaseSdkApplication.Companion.providerAuthority(RuntimeEnvironment.getApplication()));
        SdkApplication locator = SdkApplication.Companion.getInstance();

        String id = locator.getDeviceIdProvider().getDeviceId();

        // The id is 13 digits, an underscore and 8 letters or digits, such as
        // "1700000000000_aB3dE5fG". The id is also the assert's message, so a failure shows it.
        assertTrue(id, id.matches("\\d{13}_[0-9A-Za-z]{8}"));
        // The stored value must equal the returned id, so a later read uses the same value.
        assertEquals(id, locator.keyValueRepository().getString("DEVICE_ID_TIME", null));
        // A second call must return the stored id rather than make a new one.
        assertEquals(id, locator.getDeviceIdProvider().getDeviceId());
    }
}
