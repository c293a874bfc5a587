/*
 * Snapshot of one service-state reading: the raw ServiceState with its NR state, displayed network
 * type and actual network technology.
 */
package com.raltatia.sdk.framework;

import android.telephony.ServiceState;

class TUServiceStateData {
    final ServiceState serviceState;
    final TUEnums.NR_STATE nrState;
    final TUEnums.DisplayedNetwork displayedNetwork;
    final TUConnectionTechnology actualNetworkType;

    TUServiceStateData(ServiceState serviceState, TUEnums.NR_STATE nrState, TUEnums.DisplayedNetwork displayedNetwork, TUConnectionTechnology actualNetworkType) {
        this.serviceState = serviceState;
        this.nrState = nrState;
        this.displayedNetwork = displayedNetwork;
        this.actualNetworkType = actualNetworkType;
    }
}
