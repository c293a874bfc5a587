/*
 * Bundles the ConnectivityManager with the flags that gate its use. NetworkPollTask queries the
 * active network only when settings.isEnabled() is true and the manager is non-null.
 */
package app.network.detect;

import android.net.ConnectivityManager;

import app.state.ConnectionStateFlags;

public final class ConnectivityProbe {

    public final ConnectivityManager connectivityManager;
    public final ConnectionStateFlags settings;

    public ConnectivityProbe(ConnectionStateFlags connectionStateFlags, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        this.settings = connectionStateFlags;
    }
}
