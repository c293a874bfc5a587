package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.device.SdkApplication;
import app.maps.MapPreferences;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import provider.SdkProvider;

/**
 * The screens as the app opens them, from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        forgetDatabase();
        // Android starts the manifest's providers before the Application; Robolectric only on
        // their first use.
        Robolectric.setupContentProvider(SdkProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".sdkprovider");
    }

    @After
    public void tearDown() throws Exception {
        forgetDatabase();
    }

    static void forgetDatabase() throws Exception {
        Field field = SpeedTestDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        SpeedTestDatabase db = (SpeedTestDatabase) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void launcherLeadsThroughWelcomeAndAgreementToTheMainScreen() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent agreement;
        try (ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup()) {
            ShadowLooper.idleMainLooper();
            welcome.get().findViewById(R.id.btLetsGo).performClick();
            agreement = shadowOf(welcome.get()).getNextStartedActivity();
        }
        Intent main;
        try (ActivityController<AgreementActivity> controller = Robolectric.buildActivity(AgreementActivity.class, agreement).setup()) {
            AgreementActivity activity = controller.get();
            activity.acceptButton.performClick();
            assertEquals(View.GONE, activity.acceptButton.getVisibility());
            assertEquals(View.VISIBLE, activity.progressView.getVisibility());
            assertTrue(MapPreferences.prefs().getBoolean("pref_has_user_seen_agreement_activity", false));
            main = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        assertTrue(SdkApplication.Companion.getInstance().preferenceFlagRepository().isEnabled());

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup()) {
            MainActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            ViewPager2 pager = activity.findViewById(R.id.viewPager);
            assertEquals(4, pager.getAdapter().getItemCount());
            pager.setCurrentItem(3, false);
            ShadowLooper.idleMainLooper();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("f3"));
            TextView title = activity.findViewById(R.id.monsterTitle);
            assertEquals(activity.getString(R.string.monster_dialog_historytab_title), title.getText().toString());
        }
    }
}
