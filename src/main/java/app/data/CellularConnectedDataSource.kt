/*
 * Acts as both the repository's network listener and the stabiliser's cellular-connected listener.
 * Its trigger listener is reached only through onStabilisedEvent, never straight from a capability
 * change.
 */
package app.data

import android.net.Network
import android.net.NetworkCapabilities
import app.monitor.TriggerMonitor
import app.stabiliser.NetworkEventStabiliser
import app.stabiliser.NetworkEventType
import app.stabiliser.StabilisedEventListener
import app.trigger2.DeviceEvent
import app.trigger2.TriggerDataSource
import app.trigger2.TriggerSource
import db.NetworkStateRepository

/**
 * Network capability changes, while a listener is set, go through the stabiliser; the listener is
 * told once they settle.
 */
class CellularConnectedDataSource(
    val networkStateRepository: NetworkStateRepository,
    private val networkEventStabiliser: NetworkEventStabiliser
) : TriggerDataSource(), StabilisedEventListener, NetworkStateRepository.NetworkChangeListener {

    /**
     * Registers with the stabiliser at construction, whether or not a trigger listener is ever
     * set.
     */
    init {
        networkEventStabiliser.cellularConnectedListener = this
    }

    override val triggerType = TriggerSource.CELLULAR_CONNECTED_STATE_TRIGGER
    override val supportedEvents = listOf(DeviceEvent.CELLULAR_CONNECTED, DeviceEvent.CELLULAR_DISCONNECTED)

    /**
     * There is no edge check. Every non-null set calls addNetworkListener, and every null set
     * calls removeNetworkListener, so the repository decides how repeated calls are handled.
     */
    override var listener: TriggerMonitor.Listener? = null
        set(value) {
            field = value
            if (value == null) {
                networkStateRepository.removeNetworkListener(this)
            } else {
                networkStateRepository.addNetworkListener(this)
            }
        }

    /**
     * The network and its capabilities are not passed on; the stabiliser receives only the event
     * type.
     */
    override fun onNetworkCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        networkEventStabiliser.publish(NetworkEventType.CELLULAR_CONNECTED_STATE_UPDATED)
    }

    override fun onStabilisedEvent() {
        notifyListener()
    }
}
