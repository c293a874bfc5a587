/*
 * Sends a click on the agreement screen's back control to the activity's own onBackPressed, so it
 * behaves the same as the system back action.
 */
package app.listeners2;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

public final class AgreementBackListener implements View.OnClickListener {
    public final AgreementActivity activity;

    public AgreementBackListener(AgreementActivity agreementActivity) {
        this.activity = agreementActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int requestCode = AgreementActivity.REQUEST_CODE;
        this.activity.onBackPressed();
    }
}
