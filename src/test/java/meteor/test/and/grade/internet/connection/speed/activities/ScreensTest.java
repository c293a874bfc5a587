/*
 * Walks the app's screens under Robolectric from the launcher on: welcome, agreement and the main
 * screen with its pager, tips, rate prompt, tabs, history, app chooser, test details, app
 * performance and privacy settings. Before and after each test, forgetDatabase closes and clears
 * SpeedTestDatabase's static instance; setUp also registers SdkProvider. launch, insert and touch
 * prepare launches, stored results and finger events. waitFor polls a condition while running
 * main-thread tasks. The SDK instance and its task scheduler are shared by every test in the
 * process, so the privacy test puts the scheduler back as it found it.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.command.CommandServiceTest;
import app.device.SdkApplication;
import app.maps.MapPreferences;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import model.AppSlotEntity;
import model.SpeedTestResult;
import provider.SdkProvider;
import speedtest.ui.HistoryFragment;
import touch.ItemTouchCallback;

/**
 * The screens as the app opens them, from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() throws Exception {
        // Clearing first means no database left open by another test class is reused here.
        forgetDatabase();
        // Android starts the manifest's providers before the Application; Robolectric only on
        // their first use.
        Robolectric.setupContentProvider(SdkProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".sdkprovider");
    }

    @After
    public void tearDown() throws Exception {
        forgetDatabase();
    }

    /**
     * The private static field is read through reflection. A present instance is closed, then the
     * field is set to null so the next getInstance opens a fresh database. A null instance skips
     * the close.
     */
    public static void forgetDatabase() throws Exception {
        Field field = SpeedTestDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        SpeedTestDatabase db = (SpeedTestDatabase) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }

    /**
     * The condition is checked before each round. Each round sleeps 10 ms of real time, then runs
     * the main-thread tasks already due without moving the clock. After at most 200 rounds, about
     * two seconds, the final assert fails if the condition is still false.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Launches the app as the launcher does; answers the screen the welcome screen goes on to. */
    private static Intent launch(boolean letsGo) {
        // The return value is null when the welcome screen starts nothing.
        Application app = (Application) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The welcome activity is built from the real launch intent and closed when the block
        // ends, so each call is a separate launch.
        try (ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup()) {
            ShadowLooper.idleMainLooper();
            // The click is optional, which lets a test check where a launch goes on by itself.
            if (letsGo) welcome.get().findViewById(R.id.btLetsGo).performClick();
            return shadowOf(welcome.get()).getNextStartedActivity();
        }
    }

    @Test
    public void launcherLeadsThroughWelcomeAndAgreementToTheMainScreen() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Before the terms are accepted, the welcome screen waits and starts nothing.
        assertNull(launch(false));
        // The click answers the AgreementActivity intent, which is kept to build the agreement
        // screen below.
        Intent agreement = launch(true);
        // A second launch goes on by itself to the screen not yet passed.
        assertEquals(AgreementActivity.class.getName(), launch(false).getComponent().getClassName());
        Intent main;
        // The agreement screen is built from the intent the welcome screen started, as Android
        // would launch it.
        try (ActivityController<AgreementActivity> controller = Robolectric.buildActivity(AgreementActivity.class, agreement).setup()) {
            AgreementActivity activity = controller.get();
            activity.acceptButton.performClick();
            // Accepting swaps the button for the progress view.
            assertEquals(View.GONE, activity.acceptButton.getVisibility());
            assertEquals(View.VISIBLE, activity.progressView.getVisibility());
            // The flag records that the agreement was seen.
            assertTrue(MapPreferences.prefs().getBoolean("pref_has_user_seen_agreement_activity", false));
            main = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        // The choice reaches the SDK through its command service.
        waitFor(() -> {
            // Each round runs the commands started so far before reading the SDK's flag, since the
            // flag changes only through them.
            CommandServiceTest.runStartedCommands(app);
            return SdkApplication.Companion.getInstance().preferenceFlagRepository().isEnabled();
        });
        // With terms accepted and the agreement seen, the launcher now goes straight to the main
        // screen.
        assertEquals(MainActivity.class.getName(), launch(false).getComponent().getClassName());

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup()) {
            MainActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            ViewPager2 pager = activity.findViewById(R.id.viewPager);
            // The pager has four pages; index 3 is the last one.
            assertEquals(4, pager.getAdapter().getItemCount());
            pager.setCurrentItem(3, false);
            ShadowLooper.idleMainLooper();
            // "f3" is FragmentStateAdapter's tag for the fragment at position 3, so the page was
            // created.
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("f3"));
            TextView title = activity.findViewById(R.id.monsterTitle);
            // Opening the last page shows the history tip's title.
            assertEquals(activity.getString(R.string.monster_dialog_historytab_title), title.getText().toString());
        }
    }

    /**
     * The stored time is the current time minus ageMillis, so a row's age is set relative to now.
     * The other fields are fixed. The returned row id lets a test read the row back.
     */
    private static long insert(long ageMillis, long bytes, String name) {
        SpeedTestResult result = new SpeedTestResult();
        result.time = System.currentTimeMillis() - ageMillis;
        result.name = name;
        result.latency = 20;
        result.downloadSpeed = 12000;
        result.uploadSpeed = 3000;
        // The history header adds up these estimates. Three days, twenty days and sixty days give
        // 1,500,000 + 2,500,000 + 1,000,000 = 5,000,000 bytes, shown as 5 MB.
        result.dlBytesEstimate = bytes;
        return SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao().insert(result);
    }

    @Test
    public void aTipShowsUntilGotItAndThenStaysHidden() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            View overlay = activity.appListController.overlayView;
            // On the first open the map tip is showing.
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertEquals(activity.getString(R.string.monster_dialog_title_map),
                    ((TextView) activity.findViewById(R.id.monsterTitle)).getText().toString());
            activity.findViewById(R.id.monsterPositiveButton).performClick();
            assertEquals(View.GONE, overlay.getVisibility());
            // Got it sets the dashboard flag in MapPreferences.
            assertTrue(MapPreferences.isFlagSet("pref_monster_dialog_dashboard"));
        }
        // A new main screen reads the stored flag and keeps the tip hidden.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, controller.get().appListController.overlayView.getVisibility());
        }
    }

    @Test
    public void theRatePromptSendsFiveStarsToTheStoreAndFewerToTheMessageScreen() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Dismissing the first tip leaves the overlay free for the rate prompt.
            activity.findViewById(R.id.monsterPositiveButton).performClick();
            activity.showRatePrompt();
            ShadowLooper.idleMainLooper();
            View rate = activity.findViewById(R.id.monsterPositiveButton);
            // The rate button stays disabled until a star rating is chosen.
            assertFalse(rate.isEnabled());
            ((RatingBar) activity.rateView.ratingBar).setRating(3);
            assertTrue(rate.isEnabled());
            rate.performClick();
            // A rating under five opens the message screen and passes the rating as RATING_VALUE.
            Intent message = shadowOf(activity).getNextStartedActivity();
            assertEquals(MessageMonsterActivity.class.getName(), message.getComponent().getClassName());
            assertEquals(3, message.getIntExtra("RATING_VALUE", 0));

            activity.showRatePrompt();
            ShadowLooper.idleMainLooper();
            ((RatingBar) activity.rateView.ratingBar).setRating(5);
            rate.performClick();
            // The clock moves on one second, so the step after the five-star click has shown its
            // thanks text.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(activity.getString(R.string.thanks), ((TextView) activity.findViewById(R.id.monsterTitle)).getText().toString());
            assertEquals(View.VISIBLE, activity.appListController.overlayView.getVisibility());
            // A second click on the thanks screen opens the store page for the app's package and
            // closes the overlay.
            rate.performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
            assertEquals(View.GONE, activity.appListController.overlayView.getVisibility());
        }
    }

    @Test
    public void theProTipClosesAfterTheRatePromptWasPutOff() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The first tip is dismissed, so the drawer actions show their own dialogs.
            activity.findViewById(R.id.monsterPositiveButton).performClick();
            Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
            menu.performIdentifierAction(R.id.nav_rate, 0);
            ShadowLooper.idleMainLooper();
            // The negative button puts the rate prompt off.
            activity.findViewById(R.id.monsterNegativeButton).performClick();
            menu.performIdentifierAction(R.id.nav_pro, 0);
            View gotIt = activity.findViewById(R.id.monsterPositiveButton);
            // Unlike the rate button, Got it on the pro tip is enabled at once.
            assertTrue(gotIt.isEnabled());
            gotIt.performClick();
            assertEquals(View.GONE, activity.appListController.overlayView.getVisibility());
            // Closing the pro tip sets its own flag.
            assertTrue(MapPreferences.isFlagSet("pref_monster_dialog_pro"));
        }
    }

    @Test
    public void everyTabCanBeTappedInAnyOrder() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TabLayout tabs = activity.findViewById(R.id.tabLayout);
            // The order reaches each tab from several others, forwards and backwards, with jumps
            // such as 3 to 0 and 0 to 2.
            for (int position : new int[] {3, 0, 2, 1, 3, 1, 0, 2, 0}) {
                tabs.getTabAt(position).view.performClick();
                // One second of clock lets any posted page change finish before the pager is read.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                assertEquals(position, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
            }
        }
    }

    @Test
    public void theMessageScreenFillsTheStarsOfTheRating() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageMonsterActivity.class).putExtra("RATING_VALUE", 3);
        try (ActivityController<MessageMonsterActivity> controller = Robolectric.buildActivity(MessageMonsterActivity.class, intent).setup()) {
            MessageMonsterActivity activity = controller.get();
            // The rating comes from the intent's RATING_VALUE extra.
            assertEquals(3, activity.rating);
            // Star buttons are counted from zero, so star index 1 sets a rating of 2.
            activity.starButtons[1].performClick();
            assertEquals(2, activity.rating);
            // Stars up to the rating are filled: with a rating of 2, index 1 is filled and index 2
            // is empty.
            assertEquals(R.drawable.star_fill, shadowOf(activity.starButtons[1].getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.star_empty, shadowOf(activity.starButtons[2].getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void historyShowsTheResultsOfTheSliderRangeAndAnEmptyState() throws Exception {
        // The history tip is marked as already dismissed, so it does not cover the list.
        MapPreferences.setFlag("pref_monster_dialog_history");
        // Four rows are stored, but the list must show three. The test expects the 200-day row to
        // fall outside the slider's starting range.
        insert(200 * DAY, 9_000_000, "too old");
        insert(60 * DAY, 1_000_000, "sixty days");
        insert(20 * DAY, 2_500_000, "twenty days");
        insert(3 * DAY, 1_500_000, "three days");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(3, false);
            ShadowLooper.idleMainLooper();
            HistoryFragment history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("f3");
            waitFor(() -> history.adapter.getItemCount() == 3);
            // The newest row comes first.
            assertEquals("three days", history.adapter.items.get(0).result.name);
            assertEquals("3 Results | 5 MB of data used", history.listHeaderText.getText().toString());
            assertEquals(View.GONE, history.noResultsText.getVisibility());

            // Measuring and laying out the list makes it bind rows. Without that,
            // findViewHolderForAdapterPosition finds no holder.
            history.historyList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            history.historyList.layout(0, 0, 320, 480);
            RecyclerView.ViewHolder row = history.historyList.findViewHolderForAdapterPosition(2);
            // Swiping left the third row, the sixty-day one, deletes it, so the four stored rows
            // become three.
            new ItemTouchCallback(history.adapter, activity).onSwiped(row, ItemTouchHelper.LEFT);
            assertEquals(3, SpeedTestDatabase.getInstance(activity).speedTestDao().getCount());

            TimeSlider slider = history.getView().findViewById(R.id.timeSlider);
            // An up event at the slider's left end selects range 0.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(0, history.selectedRange);
            // Range 0 takes in none of the remaining rows, so the list empties and the empty-state
            // text shows.
            waitFor(() -> history.adapter.getItemCount() == 0);
            assertEquals(View.VISIBLE, history.noResultsText.getVisibility());
            assertEquals(View.GONE, history.historyList.getVisibility());

            // A tap near the end of the second range, given to the page as a finger's is.
            float x = slider.getLeft() + slider.width / slider.labels.length * 2 + slider.trackInset - 2;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Down and up events go to the page's root, so the normal touch routing delivers
                // them to the slider, at its vertical middle.
                history.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.getTop() + slider.getHeight() / 2f, 0));
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The tap selects the second range, index 1.
            assertEquals(1, history.selectedRange);
        }
    }

    /**
     * The event is sent to view with its coordinates at the on-screen centre of at, so a drag can
     * start on one view and end over another.
     */
    private static void touch(View view, int action, View at) {
        int[] location = new int[2];
        at.getLocationOnScreen(location);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, location[0] + at.getWidth() / 2f, location[1] + at.getHeight() / 2f, 0));
    }

    @Test
    public void anAppDraggedIntoASlotIsSavedOnBack() throws Exception {
        try (ActivityController<AppChooserActivity> controller = Robolectric.buildActivity(AppChooserActivity.class).setup()) {
            AppChooserActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            // The chooser's grid starts with seven tiles.
            assertEquals(7, activity.grid.getChildCount());
            View tile = activity.grid.getChildAt(1);
            touch(tile, MotionEvent.ACTION_DOWN, tile);
            // The 300 ms real pause between press and move stands for holding the tile before
            // dragging it.
            Thread.sleep(300);
            touch(tile, MotionEvent.ACTION_MOVE, tile);
            // The finger moves over the first slot's tile and lifts there, dropping the grid tile
            // into slot 0.
            touch(tile, MotionEvent.ACTION_MOVE, activity.tiles[0].tileView);
            touch(tile, MotionEvent.ACTION_UP, activity.tiles[0].tileView);
            assertEquals("Maps", activity.slots[0].entry.name);
            // The dropped tile leaves the grid, so seven tiles become six, and the test button
            // appears.
            assertEquals(6, activity.grid.getChildCount());
            assertEquals(View.VISIBLE, activity.testButton.getVisibility());

            activity.findViewById(R.id.btRequestMoreApps).performClick();
            Intent message = shadowOf(activity).getNextStartedActivity();
            assertEquals(MessageMonsterActivity.class.getName(), message.getComponent().getClassName());
            // Asking for more apps opens the message screen with the request-more-apps extra.
            assertTrue(message.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS"));

            // Back saves the slots and sets result code 1.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(1, shadowOf(activity).getResultCode());
            // Exactly one saved choice, Maps, is in the database.
            List<AppSlotEntity> saved = SpeedTestDatabase.getInstance(activity).appChoiceDao().getAll();
            assertEquals(1, saved.size());
            assertEquals("Maps", saved.get(0).name);
        }
        try (ActivityController<AppChooserActivity> controller = Robolectric.buildActivity(AppChooserActivity.class).setup()) {
            AppChooserActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            // A new chooser loads the saved slot from the database.
            assertEquals("Maps", activity.slots[0].entry.name);
            // The chooser's tip appears only after the clock moves on two seconds.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(activity.getString(R.string.monster_dialog_appchooser_title),
                    ((TextView) activity.findViewById(R.id.monsterTitle)).getText().toString());
            activity.findViewById(R.id.monsterPositiveButton).performClick();
            assertTrue(MapPreferences.isFlagSet("pref_monster_dialog_app_chooser"));
            activity.testButton.performClick();
            // The test button finishes with result code 2.
            assertEquals(2, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void aTestRenamedInItsDetailsShowsItsNewLabelInHistory() throws Exception {
        MapPreferences.setFlag("pref_monster_dialog_history");
        // The row id is kept to read the renamed row from the database.
        long id = insert(DAY, 0, "Home");
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            ((ViewPager2) main.get().findViewById(R.id.viewPager)).setCurrentItem(3, false);
            ShadowLooper.idleMainLooper();
            HistoryFragment history = (HistoryFragment) main.get().getSupportFragmentManager().findFragmentByTag("f3");
            waitFor(() -> history.adapter.getItemCount() == 1);
            history.historyList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            history.historyList.layout(0, 0, 320, 480);
            // Tapping the laid-out row opens its details.
            history.historyList.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The main screen is paused and stopped, as when another activity covers it.
            main.pause().stop();
            try (ActivityController<TestDetailsActivity> controller = Robolectric.buildActivity(TestDetailsActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup()) {
                TestDetailsActivity activity = controller.get();
                assertEquals("Home", activity.labelView.getText().toString());
                activity.labelView.setText("Office");
                // The done action commits the new label to the database at once.
                activity.labelView.onEditorAction(EditorInfo.IME_ACTION_DONE);
                assertEquals("Office", SpeedTestDatabase.getInstance(activity).speedTestDao().getById(id).name);
                activity.onBackPressed();
            }
            // Bringing the main screen back must refresh history, so the first row's name becomes
            // the new label.
            main.restart().resume();
            waitFor(() -> "Office".equals(history.adapter.items.get(0).result.name));
        }
    }

    @Test
    public void appPerformanceRatesTheAppsActivitiesAgainstTheLatestTest() {
        // One stored result, a day old, gives the screen a latest test to rate against.
        insert(DAY, 0, "Home");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPerformanceActivity.class).putExtra(AppPerformanceActivity.EXTRA_APP_KEY, "video");
        try (ActivityController<AppPerformanceActivity> controller = Robolectric.buildActivity(AppPerformanceActivity.class, intent).setup()) {
            AppPerformanceActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            assertEquals("Video", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
            GridLayout grid = activity.findViewById(R.id.activityPerformancesGridLayout);
            // The video app shows three activity rows.
            assertEquals(3, grid.getChildCount());
            // The overlay is hidden at first and shown only after two seconds of clock.
            assertEquals(View.GONE, activity.appListController.overlayView.getVisibility());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, activity.appListController.overlayView.getVisibility());
        }
    }

    @Test
    public void theDrawerOpensTheAppChooserWhoseTestPerformanceOpensAppPerformance() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            NavigationView navigation = activity.findViewById(R.id.navigationView);
            navigation.getMenu().performIdentifierAction(R.id.nav_choose_apps, 0);
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(AppChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
            // Result code 2, the one the chooser's test button sets, makes the main screen open
            // app performance.
            shadowOf(activity).receiveResult(chooser.intent, 2, new Intent());
            assertEquals(AppPerformanceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void decliningCollectionFromTheSettingsStopsTheSdkAndReturnsToTheOneMainScreen() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Collection starts enabled, so the switch must start ticked.
        SdkApplication.Companion.getInstance().preferenceFlagRepository().setEnabled(true);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_privacy_settings, 0);
            try (ActivityController<AgreementActivity> agreement = Robolectric.buildActivity(AgreementActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup()) {
                CompoundButton collectData = agreement.get().findViewById(R.id.swCollectData);
                assertTrue(collectData.isChecked());
                collectData.setChecked(false);
                agreement.get().acceptButton.performClick();
                // Android brings the open main screen back to the top rather than starting another.
                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                // Only these two flag bits are compared, so any other flags on the intent do not
                // matter.
                assertEquals(flags, shadowOf(agreement.get()).getNextStartedActivity().getFlags() & flags);
            }
        }
        // Unticking must reach the SDK: the commands are run until its flag reads disabled.
        waitFor(() -> {
            CommandServiceTest.runStartedCommands(app);
            return !SdkApplication.Companion.getInstance().preferenceFlagRepository().isEnabled();
        });
        // The scheduler the stop marked is the whole process's: the tests after this one run tasks.
        SdkApplication.Companion.getInstance().taskScheduler().markStopped(false);
    }

    @Test
    public void backOnTheAgreementLeavesIt() {
        try (ActivityController<AgreementActivity> controller = Robolectric.buildActivity(AgreementActivity.class).setup()) {
            // Back finishes the agreement screen and starts no other activity.
            controller.get().findViewById(R.id.btBack).performClick();
            assertTrue(controller.get().isFinishing());
            assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        }
    }
}
