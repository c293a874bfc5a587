/*
 * Wraps the Wi-Fi scan TriggerType as this enum's only constant.
 */
package app.trigger2

enum class WifiScanTriggerType(val triggerType: TriggerType) {
    WIFI_SCAN_AVAILABLE(TriggerType.WIFI_SCAN)
}
