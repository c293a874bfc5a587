package db

import android.content.BroadcastReceiver
import app.event.EventGroup

/** The broadcast receivers registered for the trigger data sources, one per event group. */
interface ReceiverRegistryContract {
    fun register(receiverType: EventGroup, broadcastReceiver: BroadcastReceiver)
    fun unregister(receiverType: EventGroup)
    fun getReceiver(receiverType: EventGroup): BroadcastReceiver?
}
