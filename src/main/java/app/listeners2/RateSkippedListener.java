/*
 * Only logs an analytics event when the rating dialog's not-now button is clicked before rating.
 */
package app.listeners2;

import android.view.View;

import app.tools.Analytics;

public final class RateSkippedListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Analytics.INSTANCE.trackEvent("main_activity", "monster_dialog_rate_skipped", "rate_skipped");
    }
}
