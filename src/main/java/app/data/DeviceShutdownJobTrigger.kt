/*
 * Passes the shutdown broadcast action and the DEVICE_SHUTDOWN event group to its broadcast base,
 * and reports it as the device-shutdown trigger, whose only event is DEVICE_SHUTDOWN.
 */
package app.data

import android.content.Context
import android.content.Intent
import app.device.SdkApplication
import app.event.EventGroup
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource

/** Tells its listener when the device is shutting down. */
class DeviceShutdownJobTrigger(context: Context = SdkApplication.getInstance().getContext()) :
    BroadcastDataSource(context, EventGroup.DEVICE_SHUTDOWN, Intent.ACTION_SHUTDOWN) {

    override val triggerType = TriggerSource.DEVICE_SHUTDOWN_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.DEVICE_SHUTDOWN)
}
