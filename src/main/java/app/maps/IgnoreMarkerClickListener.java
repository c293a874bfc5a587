package app.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Swallows marker clicks, so a preview map neither opens an info window nor moves.
 */
public final class IgnoreMarkerClickListener implements GoogleMap.OnMarkerClickListener {
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}
