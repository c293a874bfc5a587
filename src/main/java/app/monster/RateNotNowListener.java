/*
 * Handles the decline tap by logging a rate_not_now analytics event for the monster_dialog_rate
 * dialog, then clearing the dialog's persistent flag through the held RateView.
 */
package app.monster;

import android.view.View;

import app.tools.Analytics;

/**
 * "Not now" after five stars: closes the bubble.
 */
public final class RateNotNowListener implements View.OnClickListener {
    public final RateView rateView;

    public RateNotNowListener(RateView rateView) {
        this.rateView = rateView;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("main_activity", "monster_dialog_rate", "rate_not_now");
        rateView.dialog.persistent = false;
    }
}
