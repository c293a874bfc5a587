/*
 * Checks SdkValidator.isValid against packages that declare a receiver for the collector marker
 * action. installCollector registers such a receiver with the shadow package manager, and the test
 * asserts the result after each install.
 */
package app.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkValidatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void installCollector(String packageName) {
        // The receiver's class is the package name plus ".CollectorReceiver", and the intent
        // filter holds the marker action, so the package shows up when receivers for that action
        // are queried.
        ComponentName receiver = new ComponentName(packageName, packageName + ".CollectorReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.raltatia.IS_DATA_COLLECTOR"));
    }

    @Test
    public void thisAppRunsTheSdkUnlessTheFirstMarkedCollectorIsInstalled() throws Exception {
        installCollector("com.example.collector");
        // A marked collector in another package leaves this app valid.
        assertTrue(SdkValidator.INSTANCE.isValid(app));

        installCollector("com.staircase3.raltatia.collector");
        // Once a collector under this package name is also installed, the same app is no longer
        // valid.
        assertFalse(SdkValidator.INSTANCE.isValid(app));
    }
}
