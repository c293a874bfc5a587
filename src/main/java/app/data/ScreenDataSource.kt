package app.data

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import app.event.EventGroup
import app.trigger2.DeviceEvent
import app.trigger2.TriggerSource

/** Screen on and off broadcasts; the screen state is the power manager's interactive state. */
class ScreenDataSource(context: Context) :
    BroadcastDataSource(context, EventGroup.SCREEN_STATE, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF) {

    override val triggerType = TriggerSource.SCREEN_STATE_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.SCREEN_ON, DeviceEvent.SCREEN_OFF)

    fun isScreenOn(): Boolean = context.getSystemService(PowerManager::class.java).isInteractive
}
