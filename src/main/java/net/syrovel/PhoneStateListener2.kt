package net.syrovel

import android.telephony.PhoneStateListener
import android.telephony.ServiceState

/** Keeps [owner]'s service state and re-evaluates its network state on telephony changes. */
class PhoneStateListener2(private val owner: NetworkLiveData) : PhoneStateListener() {

    override fun onServiceStateChanged(serviceState: ServiceState?) {
        owner.serviceState = serviceState
        NetworkLiveData.handleServiceState(owner, serviceState)
    }

    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
        NetworkLiveData.handleServiceState(owner, owner.serviceState)
    }
}
