/*
 * Commits a renamed speed test label when the keyboard's done action fires. It ends label editing
 * and rates the result against the app repository's rating table. It then redraws the result's map
 * marker with the name and rating and logs the rename.
 */
package app.listeners2;

import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import app.maps.DataSource;
import model.SpeedTestResult;
import ratings.AppEntry;
import ratings.AppRepository;
import ratings.PerformanceRating;
import app.tools.Analytics;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public final class TestDetailsEditorActionListener implements TextView.OnEditorActionListener {
    public final TestDetailsActivity activity;

    public TestDetailsEditorActionListener(TestDetailsActivity testDetailsActivity) {
        this.activity = testDetailsActivity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE; other actions return false, so the text view keeps its
        // default handling.
        if (actionId != 6) {
            return false;
        }
        float zoom = TestDetailsActivity.DEFAULT_ZOOM;
        TestDetailsActivity testDetailsActivity = this.activity;
        // Editing is finished before the result's name is read for the new marker icon.
        testDetailsActivity.finishLabelEditing();
        DataSource dataSource = testDetailsActivity.dataSource;
        SpeedTestResult speedTestResult = testDetailsActivity.result;
        dataSource.getClass();
        if (speedTestResult != null) {
            String str = speedTestResult.name;
            AppRepository repository = Application.getRepository();
            repository.load();
            PerformanceRating rating = AppEntry.rate(repository.ratingTable, speedTestResult);
            Marker marker = (Marker) dataSource.markers.get(speedTestResult.id);
            // A result without a marker under its id is left unchanged on the map, but the rename
            // event is still logged.
            if (marker != null) {
                marker.setTag(speedTestResult);
                marker.setIcon(dataSource.iconFactory.createIcon(str, rating));
            }
        }
        Analytics.INSTANCE.trackEvent("test_details_activity", "rename_speedtest_label");
        return true;
    }
}
