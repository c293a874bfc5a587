package app.agreement;

import android.app.Activity;

import app.tools.Analytics;

/**
 * The agreement screen's presenter. fromSettings tells whether the screen was opened again from
 * the settings rather than on first start.
 */
public final class AgreementPresenter {
    public final Activity view;
    public final AgreementInteractor interactor;
    public final boolean fromSettings;

    public AgreementPresenter(Activity view, AgreementInteractor interactor, boolean fromSettings) {
        this.view = view;
        this.interactor = interactor;
        this.fromSettings = fromSettings;
    }

    public void logEvent(String event) {
        Analytics.INSTANCE.trackEvent("agreement_activity", event);
    }
}
