/*
 * Passes the scan-results-available action and the WIFI_SCAN event group to its broadcast base,
 * and reports it as the Wi-Fi scan trigger, whose only event is WIFI_SCAN.
 */
package app.data

import android.content.Context
import android.net.wifi.WifiManager
import app.device.SdkApplication
import app.event.EventGroup
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource

/** Tells its listener when Wi-Fi scan results are available. */
class WifiScanJobTrigger(context: Context = SdkApplication.getInstance().getContext()) :
    BroadcastDataSource(context, EventGroup.WIFI_SCAN, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) {

    override val triggerType = TriggerSource.WIFI_SCAN_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.WIFI_SCAN)
}
