/*
 * Pairs each audio call condition with its TriggerType: on and not on any call, a telephony call,
 * and a VoIP call.
 */
package app.trigger2

enum class AudioStateTriggerType(val triggerType: TriggerType) {
    AUDIO_ON_CALL(TriggerType.AUDIO_ON_CALL),
    AUDIO_NOT_ON_CALL(TriggerType.AUDIO_NOT_ON_CALL),
    AUDIO_ON_TELEPHONY_CALL(TriggerType.AUDIO_ON_TELEPHONY_CALL),
    AUDIO_NOT_ON_TELEPHONY_CALL(TriggerType.AUDIO_NOT_ON_TELEPHONY_CALL),
    AUDIO_ON_VOIP_CALL(TriggerType.AUDIO_ON_VOIP_CALL),
    AUDIO_NOT_ON_VOIP_CALL(TriggerType.AUDIO_NOT_ON_VOIP_CALL)
}
