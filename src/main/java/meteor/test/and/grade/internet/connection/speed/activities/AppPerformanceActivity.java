/*
 * Opens one app's performance page in a fragment, picking the app and the saved result from the
 * intent's extras. The fragment is built only on a fresh start; after a recreation the fragment
 * manager restores it, so the lookup is not repeated. The mascot controller gets a delayed prompt
 * in onResume. onPause removes any queued mascot runnable and clears the listener, so nothing of
 * the mascot is left pending while the screen is in the background.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.listeners2.AppPerformanceDelayedPrompt;
import app.listeners2.AppPerformanceMonsterPrompt;
import app.listeners2.BaseActivity;
import app.monster.AppListCallback;
import callbacks.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import overlay.AppListController;
import ratings.AppEntry;
import ratings.AppRepository;
import speedtest.ui.AppPerformanceFragment;

/**
 * One app's expected performance: the app of EXTRA_APP_KEY (else the first chosen app) against the
 * result of EXTRA_RESULT_ID (else the latest saved).
 */
public class AppPerformanceActivity extends BaseActivity implements FragmentHost {
    public static final String EXTRA_APP_KEY = "APP_KEY";
    public static final String EXTRA_RESULT_ID = "RESULT_ID";

    public final Handler handler = new Handler(Looper.getMainLooper());
    public AppListController appListController;
    /**
     * The lambda reads appListController when it runs, not when it is created, so it sees the
     * controller that onCreate makes.
     */
    public final Runnable showMonsterRunnable = () -> appListController.setListener(new AppPerformanceMonsterPrompt(this));
    public AppListCallback appListCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_performance);
        appListController = new AppListController();
        appListController.attach((ViewGroup) findViewById(R.id.appPerformanceRoot));
        if (savedInstanceState == null) {
            AppRepository repository = Application.getRepository();
            repository.loadApps();
            String key = getIntent().getStringExtra(EXTRA_APP_KEY);
            // The default is the first chosen app's entry, or the first catalogue entry if none is
            // chosen. The loop then replaces it with the app whose key matches the extra, and the
            // last match wins. With no extra the key is null, nothing matches and the default
            // stays.
            AppEntry entry = repository.chosenApps.isEmpty() ? repository.apps.get(0) : repository.chosenApps.get(0).entry;
            for (AppEntry app : repository.apps) {
                if (app.key.equals(key)) {
                    entry = app;
                }
            }
            AppPerformanceFragment fragment = new AppPerformanceFragment();
            fragment.performance = entry;
            // The position is the entry's index in the full catalogue, not in the chosen apps.
            fragment.position = repository.apps.indexOf(entry);
            // -1 stands for a missing extra: an id of 0 or more loads that result, and anything
            // else loads the latest saved one.
            long resultId = getIntent().getLongExtra(EXTRA_RESULT_ID, -1);
            fragment.result = resultId >= 0 ? SpeedTestDatabase.getInstance(this).speedTestDao().getById(resultId)
                    : SpeedTestDatabase.getInstance(this).speedTestDao().getLatest();
            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appListController.setListener(new AppPerformanceDelayedPrompt(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing a runnable that is not queued does nothing, so this is harmless when no prompt
        // was pending.
        handler.removeCallbacks(showMonsterRunnable);
        appListController.setListener(null);
    }

    @Override
    public void registerFragment(Fragment fragment) {
    }
}
