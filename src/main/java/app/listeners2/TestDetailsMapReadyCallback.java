/*
 * Configures the test details map once it is ready. The map is stored on the activity's data
 * source and styled from a raw resource. It is made static by turning off rotation, scrolling,
 * zoom, the toolbar and all gestures, and marker clicks are ignored. The stored test result is
 * then shown and the camera animated to it.
 */
package app.listeners2;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;

import logging.ErrorLogger;
import app.maps.DataSource;
import app.maps.IgnoreMarkerClickListener;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public final class TestDetailsMapReadyCallback implements OnMapReadyCallback {
    public final TestDetailsActivity activity;

    public TestDetailsMapReadyCallback(TestDetailsActivity testDetailsActivity) {
        this.activity = testDetailsActivity;
    }

    @Override // com.google.android.gms.maps.OnMapReadyCallback
    public final void onMapReady(GoogleMap googleMap) {
        TestDetailsActivity testDetailsActivity = this.activity;
        DataSource dataSource = testDetailsActivity.dataSource;
        // A null map leaves dataSource.map as it was, so each later step that checks it for null
        // is skipped when no map was ever set.
        if (googleMap != null) {
            dataSource.map = googleMap;
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            dataSource.map.setOnMarkerClickListener(new IgnoreMarkerClickListener());
        } else {
            dataSource.getClass();
        }
        DataSource dataSource2 = testDetailsActivity.dataSource;
        MapStyleOptions loadRawResourceStyle = MapStyleOptions.loadRawResourceStyle(testDetailsActivity, R.raw.map_style);
        GoogleMap googleMap2 = dataSource2.map;
        if (googleMap2 != null) {
            // A failure to apply the style is logged, and the remaining setup still runs.
            try {
                googleMap2.setMapStyle(loadRawResourceStyle);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        GoogleMap googleMap3 = testDetailsActivity.dataSource.map;
        if (googleMap3 != null) {
            googleMap3.getUiSettings().setScrollGesturesEnabled(false);
        }
        GoogleMap googleMap4 = testDetailsActivity.dataSource.map;
        if (googleMap4 != null) {
            googleMap4.getUiSettings().setZoomGesturesEnabled(false);
        }
        DataSource dataSource3 = testDetailsActivity.dataSource;
        GoogleMap googleMap5 = dataSource3.map;
        if (googleMap5 != null) {
            googleMap5.getUiSettings().setMapToolbarEnabled(false);
            dataSource3.map.getUiSettings().setAllGesturesEnabled(false);
        }
        GoogleMap googleMap6 = testDetailsActivity.dataSource.map;
        if (googleMap6 != null) {
            googleMap6.getUiSettings().setAllGesturesEnabled(false);
        }
        // Showing and animating run last, on a map that no longer responds to user gestures.
        testDetailsActivity.dataSource.showResult(testDetailsActivity.result, 0.0f);
        testDetailsActivity.dataSource.animateTo(testDetailsActivity.result, 500);
    }
}
