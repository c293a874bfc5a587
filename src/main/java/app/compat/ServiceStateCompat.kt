package app.compat

import android.telephony.ServiceState

/** ServiceState.getNrFrequencyRange() is hidden, so it is called by reflection. */
object ServiceStateCompat {
    fun getNrFrequencyRange(serviceState: ServiceState?): Int? = try {
        serviceState?.javaClass?.getMethod("getNrFrequencyRange")?.invoke(serviceState) as Int?
    } catch (e: ReflectiveOperationException) {
        null
    }
}
