package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo

/** Reads 5G NR fields from the phone's service state and display info, and gives them as JSON. */
interface FiveGFieldExtractor {
    fun processPhoneState(serviceState: ServiceState?, state: String)
    fun processNetworkState(displayInfo: TelephonyDisplayInfo?)
    fun toJson(): String
}
