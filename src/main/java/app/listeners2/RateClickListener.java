/*
 * Handles the rate button of the rating dialog. A five-star rating marks the dialog persistent and
 * turns it into a follow-up: the stars fade out, the title fades toward a thanks text, and the
 * buttons become yes and not now. Any other rating opens MessageMonsterActivity with the rating as
 * an extra.
 */
package app.listeners2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.monster.AppListCallback;
import app.monster.RateNotNowListener;
import app.monster.RateView;
import app.monster.RateViewFadeListener;
import app.monster.RateYesListener;
import app.monster.TitleFadeListener;
import app.tools.Analytics;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public final class RateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RateClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Analytics analytics = Analytics.INSTANCE;
        analytics.trackEvent("main_activity", "monster_dialog_rate", "rate");
        RateView rateView = this.activity.rateView;
        // The click is tracked before this check, so a missing rateView still yields one event,
        // but no rating value is logged.
        if (rateView == null) {
            return;
        }
        analytics.trackEvent("monster_rate_view", "monster_dialog_rate_value", "rate", Integer.valueOf(rateView.rating));
        int rating = rateView.rating;
        Context context = rateView.context;
        AppListCallback appListCallback = rateView.dialog;
        // Only exactly 5 takes this path. For example, a rating of 4 skips it and opens
        // MessageMonsterActivity with RATING_VALUE 4.
        if (rating == 5) {
            appListCallback.persistent = true;
            rateView.ratingBar.animate().setListener(new RateViewFadeListener(rateView)).alpha(0.0f).setDuration(200L).start();
            String string = context.getString(R.string.thanks);
            // The title fade starts only for a non-empty thanks string and an existing title view;
            // pendingTitle is stored before the animation begins.
            if (string != null && !string.isEmpty()) {
                View view2 = appListCallback.titleView;
                if (view2 != null) {
                    appListCallback.pendingTitle = string;
                    view2.animate().setListener(new TitleFadeListener(appListCallback)).alpha(0.0f).setDuration(200L).start();
                }
            }
            appListCallback.setPositiveButton(context.getString(R.string.yes), new RateYesListener(rateView));
            String notNow = context.getString(R.string.not_now);
            RateNotNowListener notNowListener = new RateNotNowListener(rateView);
            // The not-now button is configured only when the dialog's config enables a negative
            // button.
            if (appListCallback.config.negativeButtonEnabled) {
                appListCallback.configureButton(appListCallback.negativeButton, notNow, notNowListener);
            }
            return;
        }
        Intent intent = new Intent(context, (Class<?>) MessageMonsterActivity.class);
        intent.putExtra("RATING_VALUE", rateView.rating);
        context.startActivity(intent);
    }
}
