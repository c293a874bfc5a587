/*
 * Pairs being on a call and not with their TriggerType.
 */
package app.trigger2

enum class CallStateTriggerType(val triggerType: TriggerType) {
    ON_CALL(TriggerType.ON_CALL),
    NOT_ON_CALL(TriggerType.NOT_ON_CALL)
}
