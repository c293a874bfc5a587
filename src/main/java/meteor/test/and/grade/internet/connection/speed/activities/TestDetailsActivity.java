/*
 * Loads the saved result by the intent's id and, if it exists, fills in the label, date and
 * figures. The map view and the back and label listeners are set up either way. Renaming goes
 * through finishLabelEditing, which writes the name to both the in-memory result and the database.
 * The activity forwards its lifecycle calls to the MapView, as a MapView hosted in an activity
 * requires.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import java.util.Date;
import java.util.Locale;

import app.listeners2.BaseActivity;
import app.listeners2.TestDetailsBackListener;
import app.listeners2.TestDetailsEditorActionListener;
import app.listeners2.TestDetailsMapReadyCallback;
import app.maps.DataSource;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;

/**
 * One saved result: its figures, its label, which the user can rename, and a fixed map preview of
 * where it was taken.
 */
public class TestDetailsActivity extends BaseActivity {
    public static final float DEFAULT_ZOOM = 15f;
    public static final String EXTRA_RESULT_ID = "RESULT_ID";

    public DataSource dataSource;
    public SpeedTestResult result;
    public EditText labelView;
    public MapView mapView;

    public static Intent createIntent(Context context, long resultId) {
        return new Intent(context, TestDetailsActivity.class).putExtra(EXTRA_RESULT_ID, resultId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);
        dataSource = new DataSource(this);
        // A missing extra gives -1. result may be null, and every use below checks for that first.
        result = SpeedTestDatabase.getInstance(this).speedTestDao().getById(getIntent().getLongExtra(EXTRA_RESULT_ID, -1));
        findViewById(R.id.btBack).setOnClickListener(new TestDetailsBackListener(this));
        labelView = findViewById(R.id.etLabel);
        labelView.setOnEditorActionListener(new TestDetailsEditorActionListener(this));
        if (result != null) {
            // The date format follows the device's settings. The figures use Locale.US so the
            // decimal point is always '.'. Dividing by 1000 turns a downloadSpeed of 25400 into
            // "25.4".
            labelView.setText(result.name);
            ((TextView) findViewById(R.id.tvDetailsTime)).setText(DateFormat.getDateFormat(this).format(new Date(result.time)));
            ((TextView) findViewById(R.id.tvDetailsFigures)).setText(String.format(Locale.US, "%d ms | %.1f / %.1f Mbps",
                    result.latency, result.downloadSpeed / 1000f, result.uploadSpeed / 1000f));
        }
        mapView = findViewById(R.id.mapView);
        // The MapView gets the saved state so it can restore itself after a recreation.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new TestDetailsMapReadyCallback(this));
    }

    /** Saves the typed label as the result's name and closes the keyboard. */
    public void finishLabelEditing() {
        labelView.clearFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(labelView.getWindowToken(), 0);
        // Without a result the keyboard still closes, but nothing is saved.
        if (result != null) {
            result.name = labelView.getText().toString();
            // Both the in-memory object and the stored row get the new name, so this screen and
            // the database agree without a reload.
            SpeedTestDatabase.getInstance(this).speedTestDao().updateName(result.name, result.id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before super.onPause and destroyed before super.onDestroy, so it stops
        // before the activity does.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
