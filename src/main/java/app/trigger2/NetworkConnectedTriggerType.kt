/*
 * Pairs network connected and disconnected states with their TriggerType.
 */
package app.trigger2

enum class NetworkConnectedTriggerType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.NETWORK_CONNECTED),
    DISCONNECTED(TriggerType.NETWORK_DISCONNECTED)
}
