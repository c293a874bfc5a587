package app.data

import app.stabiliser.NetworkEventStabiliser
import app.stabiliser.NetworkEventType
import app.stabiliser.StabilisedEventListener
import app.trigger2.DeviceEvent
import app.trigger2.TriggerDataSource
import app.trigger2.TriggerSource
import db.NetworkStateRepository

/**
 * Backs the network connected and disconnected triggers: subclasses watch the system while a
 * listener is set and report through [onNetworkEvent]; the listener is told once events settle.
 */
abstract class NetworkDataSource(
    val networkStateRepository: NetworkStateRepository,
    private val stateDebouncer: NetworkEventStabiliser
) : TriggerDataSource(), StabilisedEventListener {

    init {
        stateDebouncer.networkConnectedListener = this
    }

    override val triggerType = TriggerSource.NETWORK_CONNECTED_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.NETWORK_CONNECTED, DeviceEvent.NETWORK_DISCONNECTED)

    fun onNetworkEvent() {
        stateDebouncer.publish(NetworkEventType.NETWORK_CONNECTED_STATE_UPDATED)
    }

    override fun onStabilisedEvent() {
        notifyListener()
    }
}
