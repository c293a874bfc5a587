/*
 * Wraps the connection-changed TriggerType as this enum's only constant.
 */
package app.trigger2

enum class ConnectionChangedTriggerType(val triggerType: TriggerType) {
    CONNECTION_CHANGED(TriggerType.CONNECTION_CHANGED)
}
