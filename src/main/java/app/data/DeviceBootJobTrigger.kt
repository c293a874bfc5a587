/*
 * Passes the boot-completed broadcast action to its broadcast base with no event group, and
 * reports it as the device-boot trigger, whose only event is DEVICE_BOOT.
 */
package app.data

import android.content.Context
import android.content.Intent
import app.device.SdkApplication
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource

/** Tells its listener when the device has booted. */
class DeviceBootJobTrigger(context: Context = SdkApplication.getInstance().getContext()) :
    BroadcastDataSource(context, null, Intent.ACTION_BOOT_COMPLETED) {

    override val triggerType = TriggerSource.DEVICE_BOOT_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.DEVICE_BOOT)
}
