/*
 * Each query reads the audio manager's current mode; nothing is cached. The listener setter adds
 * the mode callback only when the listener goes from null to set, and removes it only when it goes
 * from set to null. Replacing one listener with another therefore keeps exactly one registration
 * with the audio manager.
 */
package app.data

import android.media.AudioManager
import app.device.DeviceSdk
import app.monitor.TriggerMonitor
import app.trigger2.DeviceEvent
import app.trigger2.TriggerDataSource
import app.trigger2.TriggerSource
import java.util.concurrent.Executor

/**
 * The audio mode tells a telephony call (IN_CALL) from a VoIP call (IN_COMMUNICATION). On S and
 * later mode changes are reported while a listener is set.
 */
class AudioDataSource(
    private val audioManager: AudioManager,
    private val deviceSdk: DeviceSdk,
    private val executor: Executor
) : TriggerDataSource() {

    override val triggerType = TriggerSource.AUDIO_STATE_TRIGGER
    override val supportedEvents = AudioStateEvents

    /**
     * Created on first use, which only happens after the S check in the setter. Removing the
     * callback needs this same instance.
     */
    private val modeListener by lazy { AudioManager.OnModeChangedListener { notifyListener() } }

    override var listener: TriggerMonitor.Listener? = null
        set(value) {
            // wasSet is read before field changes, so each edge is judged against the old
            // listener.
            val wasSet = field != null
            field = value
            // Below S the listener is still stored, but no callback is registered, so the triggers
            // see the mode only when they query it.
            if (!deviceSdk.isAtLeastS()) return
            if (value != null && !wasSet) {
                audioManager.addOnModeChangedListener(executor, modeListener)
            } else if (value == null && wasSet) {
                audioManager.removeOnModeChangedListener(modeListener)
            }
        }

    /**
     * True only in MODE_IN_CALL. Ringtone and VoIP modes count as not being on a telephony call.
     */
    fun isOnTelephonyCall(): Boolean = audioManager.mode == AudioManager.MODE_IN_CALL

    fun isOnVoipCall(): Boolean = audioManager.mode == AudioManager.MODE_IN_COMMUNICATION

    companion object {
        private val AudioStateEvents = listOf(
            DeviceEvent.AUDIO_ON_CALL, DeviceEvent.AUDIO_NOT_ON_CALL,
            DeviceEvent.AUDIO_ON_TELEPHONY_CALL, DeviceEvent.AUDIO_NOT_ON_TELEPHONY_CALL,
            DeviceEvent.AUDIO_ON_VOIP_CALL, DeviceEvent.AUDIO_NOT_ON_VOIP_CALL
        )
    }
}
