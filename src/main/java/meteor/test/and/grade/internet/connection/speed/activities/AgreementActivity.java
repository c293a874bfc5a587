/*
 * Shows the data-collection agreement and builds its presenter from the stored map preferences, a
 * background executor and whether the settings opened the screen. Accept and Back pass their taps
 * to listener objects that hold this activity. The collect-data switch writes its state to
 * preferences on every change, so the stored choice is already there when Accept is tapped.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import app.listeners2.BaseActivity;

import app.agreement.AgreementInteractor;
import app.agreement.AgreementPresenter;
import app.listeners2.AgreementAcceptListener;
import app.listeners2.AgreementBackListener;
import app.maps.MapPreferences;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The data-collection agreement, shown after the welcome screen, or from the settings with
 * EXTRA_FROM_SETTINGS.
 */
public class AgreementActivity extends BaseActivity {
    public static final int REQUEST_CODE = 1001;
    public static final String EXTRA_FROM_SETTINGS = "FROM_SETTINGS";

    public AgreementPresenter presenter;
    public View acceptButton;
    public View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // The interactor runs its work on AsyncTask's shared thread pool. The settings flag
        // defaults to false, so an intent without the extra counts as not coming from the
        // settings.
        presenter = new AgreementPresenter(this,
                new AgreementInteractor(MapPreferences.getInstance(), AsyncTask.THREAD_POOL_EXECUTOR),
                getIntent().getBooleanExtra(EXTRA_FROM_SETTINGS, false));
        acceptButton = findViewById(R.id.btAccept);
        progressView = findViewById(R.id.agreementProgress);
        acceptButton.setOnClickListener(new AgreementAcceptListener(this));
        findViewById(R.id.btBack).setOnClickListener(new AgreementBackListener(this));
        // The choice Accept sends; without a stored one, collection counts as agreed.
        CompoundButton collectData = findViewById(R.id.swCollectData);
        collectData.setChecked(MapPreferences.prefs().getBoolean("pref_has_user_agreed_to_collect_data", true));
        // apply() writes in the background, so each toggle returns at once and the last toggle is
        // the value that stays stored.
        collectData.setOnCheckedChangeListener((button, checked) ->
                MapPreferences.prefs().edit().putBoolean("pref_has_user_agreed_to_collect_data", checked).apply());
    }
}
