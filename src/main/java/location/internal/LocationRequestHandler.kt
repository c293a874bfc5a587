package location.internal

import client.ApiSpec
import com.google.android.gms.location.LocationRequest
import crash.CrashReporter
import features.ServiceConfig
import app.config.ConfigCodec
import remote.ClientCall
import results.ResultCallback

class LocationRequestHandler : ClientCall {
    constructor(testConfigMapper: ConfigCodec, crashReporter: CrashReporter) {
        mapper = testConfigMapper
        this.crashReporter = crashReporter
    }
    constructor(delegate: LocationSource?, delegateDependency: LocationRequest?) {
        mapper = delegate
        crashReporter = delegateDependency
    }



    /**
     * The casts below need the LocationSource/LocationRequest constructor; the
     * ConfigCodec/CrashReporter one makes them throw.
     */
    override fun execute(params: ApiSpec.Client, input: Any?) {
        val locationSource = this.mapper as LocationSource
        val locationRequest = this.crashReporter as LocationRequest
        val callbackType = params as TriggerType
        val callback = input as ResultCallback
        AppState.CLIENT_KEY
        val locationWithAttribution = locationSource.getSession()
        val key = locationWithAttribution.key
        val useRequestEntry = callbackType.hasFeature(ServiceConfig.UPDATES_WITH_CALLBACK)
        val activeSubscriptions = callbackType.locationListeners
        // Lookup and registration happen under the map's lock, so concurrent requests for one key
        // see a consistent entry.
        synchronized(activeSubscriptions) {
            var existingClient = activeSubscriptions.getOrDefault(key, null) as FusedClientConnection?
            val newClient: FusedClientConnection
            // An existing listener is reused only for the plain request path
            if (existingClient != null && !useRequestEntry) {
                existingClient.locationClient.setSession(locationWithAttribution)
                newClient = existingClient
                // Cleared so the reuse path carries no separate previous client.
                existingClient = null
            } else {
                // A new connection replaces any entry for the key. On the callback path, the
                // previous one stays in existingClient and goes into RequestEntry with the new
                // one.
                var fusedClient = FusedClientConnection(locationSource)
                activeSubscriptions.put(key, fusedClient)
                newClient = fusedClient
            }
            // The key's string form is passed with each request to tie it to this listener entry.
            val constantCode = key.asString()
            if (useRequestEntry) {
                (callbackType.getService() as LocationService).requestLocationUpdatesWithRequest(
                    RequestEntry(1, existingClient, newClient, null, null, constantCode),
                    locationRequest,
                    ResultHolder(null, callback)
                )
            } else  {
                // The request is changed through a builder made from it, leaving the caller's
                // LocationRequest as given.
                val builder = LocationRequest.Builder(locationRequest)
                builder.c(null)
                (callbackType.getService() as LocationService).requestLocationUpdates(
                    SessionRequest(
                        1,
                        QueryRequest.create(builder.a()),
                        newClient,
                        null,
                        null,
                        Callback(callback, newClient),
                        constantCode
                    )
                )
            }
        }
    }

    @JvmField
    val mapper: Any?
    @JvmField
    val crashReporter: Any?
}
