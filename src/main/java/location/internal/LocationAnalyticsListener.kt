package location.internal

import analytics.AnalyticsLogger
import android.location.Location
import android.os.Bundle
import client.ApiSpec
import crash.CrashReporter
import events.AppEventListener
import features.ServiceConfig
import remote.ClientCall
import results.ResultCallback

/**
 * The location field holds a Location or a logger, depending on the constructor. execute and
 * logAppEvent each cast it to what they need.
 */
class LocationAnalyticsListener : ClientCall, AppEventListener {
    constructor(location: Any?) {
        this.location = location
    }
    constructor(crashReporter: CrashReporter) {
        this.location = crashReporter
    }



    override fun execute(param: ApiSpec.Client, keys: Any?) {
        val location = this.location as Location?
        val value = param as TriggerType
        val callback = keys as ResultCallback
        AppState.CLIENT_KEY
        // Without the callback feature, the location is injected directly and the callback is
        // completed at once with null.
        if (value.hasFeature(ServiceConfig.INJECT_WITH_CALLBACK)) {
            (value.getService() as LocationService).injectLocationWithCallback(location, ResultHolder(null, callback))
        } else {
            (value.getService() as LocationService).injectLocation(location)
            callback.setResult(null)
        }
    }

    override fun logAppEvent(params: Bundle) {
        val logger = this.location as AnalyticsLogger
        logger.logEvent("clx", "_ae", params)
    }


    @JvmField
    val location: Any?
}
