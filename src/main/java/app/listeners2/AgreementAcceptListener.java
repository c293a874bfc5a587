/*
 * Handles acceptance on the agreement screen. It reads the stored data-collection choice, swaps
 * the accept button for a progress view, marks the agreement screen as seen and hands the choice
 * to a ConsentUpdateTask on the interactor's executor. It then logs a consent event that depends
 * on whether the screen was opened from settings. Finally it moves to MainActivity with a slide
 * animation and finishes itself.
 */
package app.listeners2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import app.agreement.AgreementInteractor;
import app.agreement.AgreementPresenter;
import app.agreement.ConsentUpdateTask;
import app.maps.MapPreferences;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class AgreementAcceptListener implements View.OnClickListener {
    public final AgreementActivity activity;

    public AgreementAcceptListener(AgreementActivity agreementActivity) {
        this.activity = agreementActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AgreementActivity agreementActivity = this.activity;
        AgreementPresenter presenter = agreementActivity.presenter;
        presenter.logEvent("agreed");
        AgreementInteractor interactor = presenter.interactor;
        interactor.preferences.getClass();
        boolean contains = MapPreferences.prefs().contains("pref_has_user_agreed_to_collect_data");
        MapPreferences mapPreferences = interactor.preferences;
        // Without a stored choice, collection counts as agreed
        boolean agreed = true;
        if (contains) {
            mapPreferences.getClass();
            agreed = MapPreferences.prefs().getBoolean("pref_has_user_agreed_to_collect_data", false);
        }
        AgreementActivity agreementActivity2 = (AgreementActivity) presenter.view;
        // Detaching the listener before hiding the button stops a second tap from repeating the
        // whole sequence.
        agreementActivity2.acceptButton.setOnClickListener(null);
        // 8 and 0 are View.GONE and View.VISIBLE, so the button disappears and the progress view
        // takes its place.
        agreementActivity2.acceptButton.setVisibility(8);
        agreementActivity2.progressView.setVisibility(0);
        mapPreferences.getClass();
        MapPreferences.prefs().edit().putBoolean("pref_has_user_seen_agreement_activity", true).apply();
        // The task gets the choice as it was read before any change here; nothing in this method
        // writes the collect-data key.
        interactor.executor.execute(new ConsentUpdateTask(interactor, agreed));
        // Outside settings the enabled-with-agreement event is always logged. From settings, a
        // stored false logs a disabled event, no stored value logs a kept-enabled event, and a
        // stored true logs nothing.
        if (!presenter.fromSettings) {
            presenter.logEvent("data_collection_enabled_with_agreement");
        } else {
            mapPreferences.getClass();
            if (MapPreferences.prefs().contains("pref_has_user_agreed_to_collect_data")) {
                mapPreferences.getClass();
                if (!MapPreferences.prefs().getBoolean("pref_has_user_agreed_to_collect_data", false)) {
                    presenter.logEvent("data_collection_disabled_from_settings");
                }
            } else {
                presenter.logEvent("data_collection_kept_enabled_from_settings");
            }
        }
        Intent intent = MainActivity.createIntent(agreementActivity2);
        Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(agreementActivity2, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle();
        ContextCompat.startActivity(agreementActivity2, intent, bundle);
        // Finishing removes the agreement screen from the back stack, so going back from
        // MainActivity does not return to it.
        agreementActivity2.finish();
    }
}
