package app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.device.SdkApplication
import app.event.EventGroup
import app.monitor.TriggerMonitor
import app.trigger2.TriggerDataSource
import db.ReceiverRegistryContract

/**
 * A data source fed by system broadcasts: its receiver is registered, and kept in the receiver
 * registry under its event group, only while a listener is set. [lastIntent] is the last broadcast.
 */
abstract class BroadcastDataSource(
    val context: Context,
    private val eventGroup: EventGroup?,
    private vararg val actions: String
) : TriggerDataSource() {

    private val receiverRegistry: ReceiverRegistryContract get() = SdkApplication.getInstance().receiverRegistry()

    @Volatile
    var lastIntent: Intent? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            lastIntent = intent
            notifyListener()
        }
    }

    override var listener: TriggerMonitor.Listener? = null
        set(value) {
            val wasSet = field != null
            field = value
            if (value != null && !wasSet) {
                context.registerReceiver(receiver, IntentFilter().apply { actions.forEach { addAction(it) } })
                eventGroup?.let { receiverRegistry.register(it, receiver) }
            } else if (value == null && wasSet) {
                try {
                    context.unregisterReceiver(receiver)
                } catch (e: IllegalArgumentException) {
                    // Already gone with the host it was registered on.
                }
                eventGroup?.let { receiverRegistry.unregister(it) }
            }
        }
}
