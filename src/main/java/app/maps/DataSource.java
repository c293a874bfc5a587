/*
 * The owner assigns map once it is ready. showResult rates each result against the repository's
 * rating table, asks iconFactory for a badge in that colour, places it at the result's coordinates
 * and tags the marker with the result. animateTo flies the camera to a result at the details
 * screen's default zoom.
 */
package app.maps;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import model.SpeedTestResult;
import ratings.AppEntry;
import ratings.AppRepository;

/**
 * The results shown on a map, one marker each, keyed by result id. Nothing is drawn until the map
 * is ready.
 */
public final class DataSource {
    /**
     * While null, showResult and animateTo both return without drawing or moving anything.
     */
    public GoogleMap map;
    public final Map<Long, Marker> markers = new HashMap<>();
    public final MarkerIconFactory iconFactory;

    public DataSource(Context context) {
        iconFactory = new MarkerIconFactory(context);
    }

    public void showResult(SpeedTestResult result, float zIndex) {
        if (map == null || result == null) {
            return;
        }
        AppRepository repository = Application.getRepository();
        // The repository is loaded on every call, before its rating table is read to rate this
        // result.
        repository.load();
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(result.latitude, result.longitude))
                .zIndex(zIndex)
                .icon(iconFactory.createIcon(result.name, AppEntry.rate(repository.ratingTable, result))));
        // addMarker may give null; then nothing is tagged or kept, so markers holds only markers
        // that were drawn.
        if (marker != null) {
            marker.setTag(result);
            // A result whose id is already present replaces the map entry, but the earlier marker
            // stays on the map.
            markers.put(result.id, marker);
        }
    }

    public void animateTo(SpeedTestResult result, int durationMs) {
        if (map == null || result == null) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(result.latitude, result.longitude),
                TestDetailsActivity.DEFAULT_ZOOM), durationMs, null);
    }
}
