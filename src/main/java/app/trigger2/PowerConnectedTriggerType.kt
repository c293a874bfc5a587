/*
 * Pairs power connected and power disconnected with their TriggerType.
 */
package app.trigger2

enum class PowerConnectedTriggerType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.POWER_CONNECTED),
    DISCONNECTED(TriggerType.POWER_DISCONNECTED)
}
