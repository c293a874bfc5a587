/*
 * Accepts the welcome screen terms. It detaches the button's listener so repeated taps do nothing
 * further, logs the acceptance, and tells the presenter the terms are accepted.
 */
package app.listeners2;

import android.view.View;

import welcome.WelcomePresenter;

import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;

public final class WelcomeAcceptListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public WelcomeAcceptListener(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WelcomeActivity welcomeActivity = this.activity;
        welcomeActivity.acceptButton.setOnClickListener(null);
        WelcomePresenter presenter = welcomeActivity.presenter;
        presenter.analytics.trackEvent("welcome_activity", "clicked_button_to_accept_terms");
        presenter.setTermsAccepted(true);
    }
}
