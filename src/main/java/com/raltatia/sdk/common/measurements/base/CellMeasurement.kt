package com.raltatia.sdk.common.measurements.base

import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import app.device.DeviceSdk
import device.util.CompositeSchedule

/**
 * The NR fields of the last service state handed in: the NR state from the packet-switched
 * registration's parcel, the status from the state's text, the frequency range from the state's
 * parcel and the bearer as the registration's access technology.
 */
abstract class CellMeasurement(
    val measurementContext: MeasurementContext,
    val deviceSdk: DeviceSdk,
    val compositeSchedule: CompositeSchedule
) {
    var stateString = ""
    var measurementType: String? = null
    var nrStatus: Int? = null
    var nrBearer: Int? = null
    var nrState: Int? = null
    var nrFrequencyRange: Int? = null

    fun updateServiceState(serviceState: ServiceState, type: String?) {
        measurementType = type
        stateString = serviceState.toString()
        nrStatus = measurementContext.nrStateMatcher.matchNrState(serviceState, ServiceStateParser.NR_STATE_PATTERN)
        // The registration info list exists from Android 11
        if (deviceSdk.isAtLeastR()) {
            nrState = compositeSchedule.findRegistrationValue(serviceState)
            nrFrequencyRange = CompositeSchedule.parseServiceStateInt(serviceState)
            nrBearer = serviceState.getNetworkRegistrationInfoListForTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
                .firstOrNull { (it.domain and NetworkRegistrationInfo.DOMAIN_PS) != 0 }?.accessNetworkTechnology
        }
    }
}

class PrimaryMeasurement(measurementContext: MeasurementContext, deviceSdk: DeviceSdk, compositeSchedule: CompositeSchedule) :
    CellMeasurement(measurementContext, deviceSdk, compositeSchedule)

class NeighbourMeasurement(measurementContext: MeasurementContext, deviceSdk: DeviceSdk, compositeSchedule: CompositeSchedule) :
    CellMeasurement(measurementContext, deviceSdk, compositeSchedule)

class SignalMeasurement(measurementContext: MeasurementContext, deviceSdk: DeviceSdk, compositeSchedule: CompositeSchedule) :
    CellMeasurement(measurementContext, deviceSdk, compositeSchedule)
