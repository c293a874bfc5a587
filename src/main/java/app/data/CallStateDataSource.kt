package app.data

import android.content.Context
import android.telephony.TelephonyManager
import app.event.EventGroup
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource
import db.ConfigRepository

/**
 * Phone state broadcasts. [state] is the call state (TelephonyManager.EXTRA_STATE_*) of the last
 * one; when the config enables telephony collection the triggers also poll every subscription.
 */
class CallStateDataSource(
    context: Context,
    val configRepository: ConfigRepository,
    val telephonyManagerRepository: TelephonyManagerRepository
) : BroadcastDataSource(context, EventGroup.CALL_STATE, TelephonyManager.ACTION_PHONE_STATE_CHANGED) {

    override val triggerType = TriggerSource.CALL_STATE_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.ON_CALL, DeviceEvent.NOT_ON_CALL)

    val state: String? get() = lastIntent?.getStringExtra(TelephonyManager.EXTRA_STATE)
}
