package app.telephony

import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo

/** The latest phone state (service state) and network state (display info) of one subscription. */
class PhoneStateRepository(private val phoneState: TelephonyRepository.TelephonyInfo.PhoneState) {
    val phoneStateSnapshot: ServiceState? get() = phoneState.serviceState
    val networkStateSnapshot: TelephonyDisplayInfo? get() = phoneState.displayInfo
}
