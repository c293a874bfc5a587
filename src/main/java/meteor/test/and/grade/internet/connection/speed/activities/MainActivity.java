/*
 * Sets up the toolbar, the drawer, the mascot controller and a four-page pager whose tabs take
 * their titles from the pages list built in onCreate. Each page change goes both to
 * PageChangeListener and to an inline callback that shows the page's tip and, on page 0, posts a
 * refresh. Fragments report themselves through registerFragment, which also remembers the
 * MapFragment, and a lifecycle callback forgets it once it is detached. All deferred work is
 * posted to one main-thread handler that onStop empties, so prompts, refreshes and screenshot
 * shares still queued at stop are dropped.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import app.actions.MonsterAction;
import app.listeners2.BaseActivity;
import app.listeners2.CoverageMonsterPrompt;
import app.listeners2.HistoryMonsterPrompt;
import app.listeners2.MapMonsterPrompt;
import app.listeners2.NavigationItemListener;
import app.listeners2.PageChangeListener;
import app.listeners2.PrivacyPolicyLinkListener;
import app.listeners2.RateMonsterPromptRunnable;
import app.listeners2.ShowFragmentRunnable;
import app.maps.MapPreferences;
import app.model.ScreenPage;
import app.monster.AppListCallback;
import app.monster.RateView;
import app.pager.ScreenPagerAdapter;
import callbacks.FragmentHost;
import callbacks.MainActivityHost;
import meteor.test.and.grade.internet.connection.speed.R;
import model.SpeedTestResult;
import overlay.AppListController;
import share.ScreenshotTask;
import speedtest.ui.MapFragment;
import ui.DispatchRunnable;

/**
 * The main screen: a pager with the speed test, map & stats, coverage and history pages, a
 * navigation drawer and the mascot, which gives each page's tip once.
 */
public class MainActivity extends BaseActivity implements FragmentHost, MainActivityHost {
    /**
     * onActivityResult matches this code to recognise the app chooser's answer.
     */
    public static final int REQUEST_APP_CHOOSER = 1002;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<ScreenPage> pages = new ArrayList<>();
    public AppListController appListController;
    public AppListCallback appListCallback;
    public RateView rateView;
    public DrawerLayout drawerLayout;
    public ViewPager2 viewPager;
    public MapFragment mapFragment;

    /** Back to the one main screen if it is open (the agreement opened from the settings). */
    public static Intent createIntent(Context context) {
        // With CLEAR_TOP and SINGLE_TOP, if a MainActivity is already in the task, the activities
        // above it close and that instance receives the intent in onNewIntent instead of being
        // created again.
        return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        // syncState sets the toolbar's drawer icon to the drawer's current open or closed state.
        // It runs after the toggle is registered as the drawer listener.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));
        navigationView.getHeaderView(0).findViewById(R.id.tvPrivacyPolicy).setOnClickListener(new PrivacyPolicyLinkListener());

        appListController = new AppListController();
        appListController.attach((ViewGroup) findViewById(R.id.mainContent));

        // The order of this array fixes each page's position: 0 is the speed test, 1 map & stats,
        // 2 coverage and 3 history. showPageTip and the position-0 check below rely on it.
        int[] titles = {R.string.page_speed_test, R.string.page_map_and_stats, R.string.page_coverage, R.string.page_history};
        for (int i = 0; i < titles.length; i++) {
            pages.add(new ScreenPage(getString(titles[i]), i));
        }
        viewPager = findViewById(R.id.viewPager);
        // pages is filled above, before the adapter and the tab mediator read it.
        viewPager.setAdapter(new ScreenPagerAdapter(this));
        viewPager.registerOnPageChangeCallback(new PageChangeListener(this));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                showPageTip(position);
                // Back on the speed-test page, it shows the latest test, which the other pages may have changed.
                if (position == 0) {
                    // Posting runs the refresh later on the main thread, after the current
                    // page-change dispatch has returned.
                    handler.post(new ShowFragmentRunnable(MainActivity.this));
                }
            }
        });
        // A speed-test page the pager removed is refreshed no more; the page it makes anew registers itself.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
                // The check is by identity, so only the remembered MapFragment clears the field.
                // false means only fragments of this activity's own manager are reported, not
                // nested child fragments.
                if (fragment == mapFragment) mapFragment = null;
            }
        }, false);
        // attach() links the tabs to the pager. Each tab is labelled with the title of the page at
        // its position, for example position 3 gets the history title.
        new TabLayoutMediator((TabLayout) findViewById(R.id.tabLayout), viewPager,
                (tab, position) -> tab.setText(pages.get(position).getTitle())).attach();
    }

    /** The tip of the page, unless its "got it" has been tapped. */
    public void showPageTip(int position) {
        // Position 1 (map & stats) has no tip here, so selecting it shows nothing.
        if (position == 0) {
            showTip(new MapMonsterPrompt(this), "pref_monster_dialog_dashboard");
        } else if (position == 2) {
            showTip(new CoverageMonsterPrompt(this), "pref_monster_dialog_coverage");
        } else if (position == 3) {
            showTip(new HistoryMonsterPrompt(this), "pref_monster_dialog_history");
        }
    }

    public void showTip(MonsterAction prompt, String flag) {
        // An unset flag hands the prompt to the controller; a set flag leaves the controller's
        // current listener as it is.
        if (!MapPreferences.isFlagSet(flag)) {
            appListController.setListener(prompt);
        }
    }

    public void showRatePrompt() {
        // The callback is created on the first call only and kept for later ones.
        if (appListCallback == null) {
            appListCallback = new AppListCallback(appListController);
        }
        handler.post(new RateMonsterPromptRunnable(this));
    }

    /**
     * Shares the screen as it is: its picture goes into a frame of its own, which the share task
     * saves as a JPEG and empties afterwards.
     */
    public void shareScreenshot() {
        View screen = findViewById(R.id.mainContent);
        int width = screen.getWidth();
        int height = screen.getHeight();
        FrameLayout frame = new FrameLayout(this);
        // Before layout the size is 0, and createBitmap rejects a zero width or height. In that
        // case the frame stays empty but is still posted with the zero size.
        if (width > 0 && height > 0) {
            // ARGB_8888 takes 4 bytes per pixel, so a 1080×1920 screen needs about 8.3 MB.
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            ImageView image = new ImageView(this);
            image.setImageBitmap(picture);
            frame.addView(image, width, height);
            // The frame is never attached to a window, so measuring and laying it out by hand is
            // what gives it and its image the screen's size. Without these calls it would stay at
            // zero size and draw nothing.
            frame.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            frame.layout(0, 0, width, height);
        }
        handler.post(new DispatchRunnable(new ScreenshotTask(frame, width, height, this), 2));
    }

    @Override
    public void registerFragment(Fragment fragment) {
        // Fragments are kept in the order they register and are never removed here.
        fragments.add(fragment);
        if (fragment instanceof MapFragment) {
            mapFragment = (MapFragment) fragment;
        }
    }

    @Override
    public void showTestDetails(SpeedTestResult result) {
        // Only the result's id goes into the intent; the details screen loads the result by that
        // id.
        startActivity(TestDetailsActivity.createIntent(this, result.id));
    }

    /**
     * The app chooser answers 2 for "test performance": the first chosen app's performance opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code is passed to super only.
        if (requestCode == REQUEST_APP_CHOOSER && resultCode == 2) {
            startActivity(new Intent(this, AppPerformanceActivity.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
