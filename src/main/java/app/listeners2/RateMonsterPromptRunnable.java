/*
 * Shows the rating dialog on MainActivity's existing AppListCallback and does nothing when there
 * is none. It builds a RateView that RateClickListener later reads from the activity. It then
 * wires not-now and rate buttons, shows the rating view as the dialog content, and records when
 * the user was asked.
 */
package app.listeners2;

import android.view.View;

import app.maps.MapPreferences;
import app.monster.AppListCallback;
import app.monster.RateView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class RateMonsterPromptRunnable implements Runnable {
    public final MainActivity activity;

    public RateMonsterPromptRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        AppListCallback appListCallback = mainActivity.appListCallback;
        if (appListCallback != null) {
            // The RateView is stored on the activity because RateClickListener reads rateView from
            // there and returns early when it is null.
            mainActivity.rateView = new RateView(mainActivity, appListCallback);
            AppListCallback dialog = mainActivity.appListCallback;
            String notNow = mainActivity.getResources().getString(R.string.not_now);
            RateSkippedListener skippedListener = new RateSkippedListener();
            // Not now gets RateSkippedListener here, which only logs; a five-star rating later
            // rebinds it to RateNotNowListener.
            if (dialog.config.negativeButtonEnabled) {
                dialog.configureButton(dialog.negativeButton, notNow, skippedListener);
            }
            mainActivity.appListCallback.setPositiveButton(mainActivity.getResources().getString(R.string.rate), new RateClickListener(mainActivity));
            View view = mainActivity.appListCallback.positiveButton;
            if (view != null) {
                view.setEnabled(false);
            }
            mainActivity.appListCallback.showWithContent(mainActivity.getString(R.string.monster_rate_title), "", mainActivity.rateView.view);
            MapPreferences.getInstance().getClass();
            // The time is stored as epoch milliseconds from System.currentTimeMillis.
            MapPreferences.prefs().edit().putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis()).apply();
        }
    }
}
