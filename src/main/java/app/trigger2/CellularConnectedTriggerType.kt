/*
 * Pairs cellular connected and disconnected states with their TriggerType.
 */
package app.trigger2

enum class CellularConnectedTriggerType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.CELLULAR_CONNECTED),
    DISCONNECTED(TriggerType.CELLULAR_DISCONNECTED)
}
