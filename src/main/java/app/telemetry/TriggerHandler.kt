/*
 * Acts as a mapper that records a scheduler result's trigger type, as a client call that requests
 * the last location from a bound client, and as a version supplier. The file-level suppression
 * allows use of kotlinx.coroutines' internal Symbol for the two marker values in the companion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.telemetry

import app.result.Mapper
import app.util2.AppUtils
import clientapi.ClientApi
import clientcall.ClientCall
import com.google.android.gms.internal.measurement.y9_2
import kotlinx.coroutines.internal.Symbol
import location.LastLocationOptions
import location.internal.ActionDispatcher
import measurements.SchedulerInfoResult
import tasks.ResultCallback

class TriggerHandler :
    FlagSupplier,
    Mapper<SchedulerInfoResult, Map<String, Any?>>,
    ClientCall {

    override fun toMap(schedule: SchedulerInfoResult): Map<String, Any?> {
        val map = HashMap<String, Any?>()

        with(schedule) {
            AppUtils.putIfNotNull(map, "TRIGGER_TYPE", triggerType)
        }

        return map
    }

    /**
     * Both arguments are cast without checks, so a dispatcher or result of another type throws
     * ClassCastException. The callback is handed straight to requestLastLocation.
     */
    override fun dispatch(dispatcher: ClientApi.BoundClient, result: Any?) {
        val actionDispatcher = dispatcher as ActionDispatcher
        val callback = result as ResultCallback
        val cancellableOptions = LastLocationOptions(
            Long.MAX_VALUE,
            0,
            false,
            null,
            null
        )

        actionDispatcher.requestLastLocation(cancellableOptions, callback)
    }

    /**
     * MeasurementFlags.flags is read and discarded, as in DeviceConnectionJsonMapper, but a
     * different value is returned.
     */
    override fun getVersionCode(): Any {
        MeasurementFlags.flags
        return y9_2.m.zza().k()
    }

    companion object {
        @JvmField
        val instance = TriggerHandler()

        /**
         * Each Symbol is a single shared marker, compared by identity.
         */
        @JvmField
        internal val removedTaskMarker = Symbol("REMOVED_TASK")

        @JvmField
        internal val closedEmptyMarker = Symbol("CLOSED_EMPTY")

        @JvmField
        val defaultInstance = TriggerHandler()
    }
}
