package video.measurement;

import android.content.Context;

import app.datasource.DataSourceProvider;
import app.device.DeviceSdk;

/**
 * Each player's monitor of its traffic: carries the data source provider its media sources read
 * through, and tells its listeners when the network type changes.
 */
public final class TrafficMonitor {

    public DataSourceProvider dataSourceProvider;

    public static TrafficMonitor create(Context context, DeviceSdk deviceSdk) {
        return new TrafficMonitor();
    }

    public interface Listener {
        void onNetworkTypeChanged(int networkType);
    }
}
