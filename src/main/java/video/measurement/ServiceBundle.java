/*
 * Groups a connectivity probe, a network provider and a result callback as plain Object fields.
 * The field named playerFactory holds the probe, and only callback can be replaced after
 * construction.
 */
package video.measurement;

import app.listeners.NetworkProvider;
import app.listeners.ResultCallback;
import app.network.detect.ConnectivityProbe;

public final class ServiceBundle {

    public final Object playerFactory;
    public final Object networkProvider;
    public Object callback;

    public ServiceBundle(ConnectivityProbe playerFactory, NetworkProvider networkProvider, ResultCallback callback) {
        this.playerFactory = playerFactory;
        this.networkProvider = networkProvider;
        this.callback = callback;
    }

}
