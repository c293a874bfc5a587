/*
 * Pairs the screen turning on and off with their TriggerType.
 */
package app.trigger2

enum class ScreenStateTriggerType(val triggerType: TriggerType) {
    SCREEN_ON(TriggerType.SCREEN_ON),
    SCREEN_OFF(TriggerType.SCREEN_OFF)
}
