/*
 * Carries two untyped references, filled by one of two constructors: either a downloader with a
 * connection helper, or an optional EuiccManager with a DeviceSdk.
 */
package live.stream

import android.telephony.euicc.EuiccManager
import app.device.DeviceSdk
import app.common.LocationCallbackHelper
import transfer.Downloader

// Holds whichever pair of objects the chosen constructor receives.
class ServiceHolder {
    val downloader: Any?
    val connectionDetailsFetcher: Any

    constructor(downloader: Downloader, connectionDetailsFetcher: LocationCallbackHelper) {
        this.downloader = downloader
        this.connectionDetailsFetcher = connectionDetailsFetcher
    }

    /**
     * The EuiccManager may be null, which is why downloader is declared Any? while the other field
     * is non-null.
     */
    constructor(euiccManager: EuiccManager?, deviceSdk: DeviceSdk) {
        downloader = euiccManager
        connectionDetailsFetcher = deviceSdk
    }
}
