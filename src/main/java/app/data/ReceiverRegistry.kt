/*
 * Keeps at most one BroadcastReceiver per EventGroup in a map, and register replaces any receiver
 * already held for that group. Every access locks the map. The class only tracks receivers and
 * makes no registration call to Android itself.
 */
package app.data

import android.content.BroadcastReceiver
import app.event.EventGroup
import db.ReceiverRegistryContract

class ReceiverRegistry : ReceiverRegistryContract {

    val receivers = HashMap<EventGroup, BroadcastReceiver>()

    override fun register(
        receiverType: EventGroup,
        broadcastReceiver: BroadcastReceiver
    ) {
        synchronized(receivers) {
            receivers[receiverType] = broadcastReceiver
        }
    }

    override fun unregister(receiverType: EventGroup) {
        synchronized(receivers) {
            receivers.remove(receiverType)
        }
    }

    override fun getReceiver(receiverType: EventGroup): BroadcastReceiver? = synchronized(receivers) {
        receivers[receiverType]
    }
}
