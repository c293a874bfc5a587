/*
 * Hands both power broadcast actions and the POWER_STATE event group to its broadcast base.
 */
package app.data

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.event.EventGroup
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource

/** Power connected and disconnected broadcasts; the plugged state is read from the battery's sticky broadcast. */
class PowerDataSource(application: Application) :
    BroadcastDataSource(application, EventGroup.POWER_STATE, Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED) {

    override val triggerType = TriggerSource.POWER_CONNECTED_STATE_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.POWER_CONNECTED, DeviceEvent.POWER_DISCONNECTED)

    fun isPowerConnected(): Boolean {
        // A null receiver registers nothing and only returns the current sticky battery intent, or
        // null if there is none.
        val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // EXTRA_PLUGGED is 0 on battery power, and a missing intent or extra also reads as 0, so
        // both count as unplugged.
        return (batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
    }
}
