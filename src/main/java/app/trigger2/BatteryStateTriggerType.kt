/*
 * Pairs the low and OK battery states with their TriggerType.
 */
package app.trigger2

enum class BatteryStateTriggerType(val triggerType: TriggerType) {
    LOW(TriggerType.BATTERY_LOW),
    OK(TriggerType.BATTERY_OK)
}
