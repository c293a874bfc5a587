package app.data

import android.app.Application
import android.content.Intent
import app.event.EventGroup
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource

/** Battery low and okay broadcasts; the triggers read the level from the battery's sticky broadcast. */
class BatteryDataSource(application: Application) :
    BroadcastDataSource(application, EventGroup.BATTERY_STATE, Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY) {

    override val triggerType = TriggerSource.BATTERY_STATE_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.BATTERY_LOW, DeviceEvent.BATTERY_OK)
}
