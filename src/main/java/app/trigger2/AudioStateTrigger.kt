/*
 * Decides whether a task should fire based on call state from an AudioDataSource: shouldTrigger
 * reads the telephony and VoIP call flags, picks the check matching the configured
 * AudioStateTriggerType and returns it. getTriggerResult returns the type taken from that
 * configured value.
 */
package app.trigger2

import app.data.AudioDataSource
import app.sync.Task
import app.trigger.TriggerSource

class AudioStateTrigger(
        private val audioStateTriggerType: AudioStateTriggerType,
        private val dataSource: AudioDataSource) :
        TriggerSource(dataSource){
        override val triggerType = audioStateTriggerType.triggerType

        public override fun shouldTrigger(task: Task): Boolean {
                // `or` is the non-short-circuit Boolean operator, so both queries run; with the
                // two reads below, each call-state method is queried twice per check, so the flags
                // may reflect different moments.
                val isAudioStateOnCall: Boolean =
                        (dataSource.isOnTelephonyCall() or dataSource.isOnVoipCall())
                val isAudioStateOnTelephonyCall: Boolean =
                        dataSource.isOnTelephonyCall()
                val isAudioStateOnVoipCall: Boolean =
                        dataSource.isOnVoipCall()

                // Starts true, so a type not matched by the when below leaves the task allowed to
                // run.
                var shouldExecute: Boolean = true

                when (audioStateTriggerType) {
                        AudioStateTriggerType.AUDIO_ON_CALL -> {
                                // Either kind of call counts: telephony false and VoIP true gives
                                // true here and false for AUDIO_NOT_ON_CALL.
                                shouldExecute = isAudioStateOnCall
                        }
                        AudioStateTriggerType.AUDIO_NOT_ON_CALL -> {
                                shouldExecute = !isAudioStateOnCall
                        }
                        AudioStateTriggerType.AUDIO_ON_TELEPHONY_CALL -> {
                                shouldExecute = isAudioStateOnTelephonyCall
                        }
                        AudioStateTriggerType.AUDIO_NOT_ON_TELEPHONY_CALL -> {
                                shouldExecute = !isAudioStateOnTelephonyCall
                        }
                        AudioStateTriggerType.AUDIO_ON_VOIP_CALL -> {
                                shouldExecute = isAudioStateOnVoipCall
                        }
                        AudioStateTriggerType.AUDIO_NOT_ON_VOIP_CALL -> {
                                shouldExecute = !isAudioStateOnVoipCall
                        }
                }

                "audioStateTriggerType: $audioStateTriggerType isAudioStateOnCall: $isAudioStateOnCall, isAudioStateOnTelephonyCall: $isAudioStateOnTelephonyCall, isAudioStateOnVoipCall: $isAudioStateOnVoipCall, shouldExecute: $shouldExecute"

                return shouldExecute
        }

        public override fun getTriggerResult(): TriggerType {
                return triggerType
        }

}
