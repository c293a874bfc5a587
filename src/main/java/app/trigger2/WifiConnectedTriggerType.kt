/*
 * Pairs Wi-Fi connected, connected to an SSID and disconnected with TriggerTypes.
 */
package app.trigger2

enum class WifiConnectedTriggerType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.WIFI_CONNECTED),
    CONNECTED_TO_SSID(TriggerType.WIFI_CONNECTED_TO_SSID),
    DISCONNECTED(TriggerType.WIFI_DISCONNECTED)
}
