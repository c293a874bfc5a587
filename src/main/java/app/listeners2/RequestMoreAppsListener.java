/*
 * Logs a request-more-apps event and opens MessageMonsterActivity with the
 * INTENT_ACTION_REQUEST_MORE_APPS extra, whose key and value are the same string.
 */
package app.listeners2;

import android.content.Intent;
import android.view.View;

import app.tools.Analytics;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public final class RequestMoreAppsListener implements View.OnClickListener {
    public final AppChooserActivity activity;

    public RequestMoreAppsListener(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The event is logged before the activity starts, so it is recorded even if starting
        // fails.
        Analytics.INSTANCE.trackEvent("app_chooser_activity", "request_more_apps");
        AppChooserActivity appChooserActivity = this.activity;
        Intent intent = new Intent(appChooserActivity, (Class<?>) MessageMonsterActivity.class);
        intent.putExtra("INTENT_ACTION_REQUEST_MORE_APPS", "INTENT_ACTION_REQUEST_MORE_APPS");
        appChooserActivity.startActivity(intent);
    }
}
