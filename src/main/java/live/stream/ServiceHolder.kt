package live.stream

import android.telephony.euicc.EuiccManager
import app.device.DeviceSdk
import com.google.android.gms.internal.measurement.z3_2
import app.common.LocationCallbackHelper
import java.util.concurrent.ConcurrentHashMap
import network.Downloader

// Holds whichever pair of objects the chosen constructor receives.
class ServiceHolder {
    /**
     * Typed as Any because each constructor stores a different kind of object. Callers must cast
     * to the type the chosen constructor supplied.
     */
    val downloader: Any?
    val connectionDetailsFetcher: Any

    constructor(downloader: Downloader, connectionDetailsFetcher: LocationCallbackHelper) {
        this.downloader = downloader
        this.connectionDetailsFetcher = connectionDetailsFetcher
    }

    constructor(euiccManager: EuiccManager?, deviceSdk: DeviceSdk) {
        downloader = euiccManager
        connectionDetailsFetcher = deviceSdk
    }

    constructor(_koin: z3_2) {
        downloader = _koin
        // This constructor pairs the value with a new empty concurrent map.
        connectionDetailsFetcher = ConcurrentHashMap<Any, Any>()
    }
}
