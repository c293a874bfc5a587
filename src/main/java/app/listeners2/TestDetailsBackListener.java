/*
 * Sends a click on the test details screen's back control to the activity's onBackPressed,
 * matching the system back action.
 */
package app.listeners2;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public final class TestDetailsBackListener implements View.OnClickListener {
    public final TestDetailsActivity activity;

    public TestDetailsBackListener(TestDetailsActivity testDetailsActivity) {
        this.activity = testDetailsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
