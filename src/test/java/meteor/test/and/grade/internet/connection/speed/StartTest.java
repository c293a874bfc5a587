/*
 * Checks the first launch. The package's launch intent must name WelcomeActivity. Once its loading
 * indicator is gone, the Let's Go button must record the accepted terms in MapPreferences, start
 * AgreementActivity and finish the welcome screen.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.maps.MapPreferences;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensWelcomeAndLetsGoAcceptsTermsAndOpensAgreement() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest, through the launch intent, must make WelcomeActivity the entry screen.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        try (ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launch).setup()) {
            WelcomeActivity welcome = controller.get();
            // The loading indicator is checked only after queued main-thread work has run.
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, welcome.findViewById(R.id.loadingConfigProgress).getVisibility());

            welcome.findViewById(R.id.btLetsGo).performClick();

            // The click must record acceptance before the next screen starts.
            assertTrue(MapPreferences.prefs().getBoolean("pref_has_user_accepted_terms", false));
            // Robolectric records started activities without running them, so the next screen is
            // read from the shadow.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
            // The welcome screen finishes, so back from the agreement does not return to it.
            assertTrue(welcome.isFinishing());
        }
    }
}
