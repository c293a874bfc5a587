package com.raltatia.sdk.framework;

/**
 * One connection change: when it was seen and the connection type then.
 */
class TUConnection_Result_Container {
    final long timestamp;
    final TUConnectivityState connectivityState;

    TUConnection_Result_Container(long timestamp, TUConnectivityState connectivityState) {
        this.timestamp = timestamp;
        this.connectivityState = connectivityState;
    }
}
