package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState

class NrStateMatcher {

    /** The NR state that [regex] finds in the service state's text, or null. */
    fun matchNrState(serviceState: ServiceState?, regex: String): Int? =
        serviceState?.let { ServiceStateParser.extractValue(it.toString(), regex) }
}
