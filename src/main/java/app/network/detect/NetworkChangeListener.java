/*
 * Callback pair for network type: one call for the first reading, then one call per observed
 * change.
 */
package app.network.detect;

import network.NetworkTypeInfo;

public interface NetworkChangeListener {
    void onNetworkDetected(NetworkTypeInfo networkTypeInfo);

    void onNetworkChanged(NetworkTypeInfo networkTypeInfo);
}
