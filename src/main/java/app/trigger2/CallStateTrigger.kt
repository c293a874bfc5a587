/*
 * Decides whether a call-state trigger fires by first working out whether the device is on a call,
 * then returning that flag for ON_CALL and its negation for every other type. The flag comes from
 * the data source's broadcast state. When the telephony config enables collection, it also comes
 * from polling the call state of each telephony manager held in the data source's repository.
 */
package app.trigger2

import android.telephony.TelephonyManager
import app.data.CallStateDataSource
import app.trigger.TriggerSource
import app.sync.Task

class CallStateTrigger(
    private val callStateTriggerType: CallStateTriggerType,
    private val dataSource: CallStateDataSource,
) : TriggerSource(dataSource) {

    override val triggerType = callStateTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        // When enabled, every telephony manager is polled unless the broadcast state already shows a call
        val isOnCall = if (dataSource.configRepository.getConfig().telephonyConfig.collectionEnabled) {
            // A ringing or off-hook broadcast state settles the answer without polling any
            // manager.
            if (dataSource.state == TelephonyManager.EXTRA_STATE_OFFHOOK || dataSource.state == TelephonyManager.EXTRA_STATE_RINGING) {
                true
            } else {
                var anyOnCall = false
                for ((_, telephonyManager) in dataSource.telephonyManagerRepository.telephonyManagers) {
                    // A manager that throws when read counts as idle, so one failing manager
                    // cannot make the device look as if it is on a call.
                    val callState = try {
                        telephonyManager.callState
                    } catch (e: Exception) {
                        TelephonyManager.CALL_STATE_IDLE
                    }
                    val isOnCall = when (callState) {
                        TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_RINGING -> true
                        else -> false
                    }
                    "$telephonyManager: $isOnCall"
                    // One off-hook or ringing manager is enough to set the flag, and with no
                    // managers the result stays false.
                    anyOnCall = anyOnCall or isOnCall
                }
                anyOnCall
            }
        } else {
            // With collection disabled, only the off-hook state counts as on a call; ringing does
            // not.
            dataSource.state == TelephonyManager.EXTRA_STATE_OFFHOOK
        }
        val shouldTrigger = if (callStateTriggerType == CallStateTriggerType.ON_CALL) {
            isOnCall
        } else {
            !isOnCall
        }
        "shouldTrigger(): type=$callStateTriggerType shouldTrigger=$shouldTrigger"
        return shouldTrigger
    }
}
