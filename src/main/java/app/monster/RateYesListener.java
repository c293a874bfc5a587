package app.monster;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.tools.Analytics;

/**
 * "Yes" after five stars: opens the app's store listing and closes the bubble.
 */
public final class RateYesListener implements View.OnClickListener {
    public final RateView rateView;

    public RateYesListener(RateView rateView) {
        this.rateView = rateView;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("main_activity", "monster_dialog_rate", "rate_store");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + rateView.context.getPackageName()));
        // The context is any Context handed to RateView, and starting an activity from outside an
        // activity needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rateView.context.startActivity(intent);
        rateView.dialog.persistent = false;
    }
}
