/*
 * Logs a test-app-performance event and ends the app chooser through finishWithResult(true);
 * NavigationItemListener starts the chooser with REQUEST_APP_CHOOSER.
 */
package app.listeners2;

import android.view.View;

import app.tools.Analytics;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public final class TestAppPerformanceListener implements View.OnClickListener {
    public final AppChooserActivity activity;

    public TestAppPerformanceListener(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Analytics.INSTANCE.trackEvent("app_chooser_activity", "test_app_performance");
        int none = AppChooserActivity.DEFAULT_CODE;
        this.activity.finishWithResult(true);
    }
}
