/*
 * Pairs Wi-Fi being switched on and off with their TriggerType.
 */
package app.trigger2

enum class WifiOnTriggerType(val triggerType: TriggerType) {
    ON(TriggerType.WIFI_ON),
    OFF(TriggerType.WIFI_OFF)
}
