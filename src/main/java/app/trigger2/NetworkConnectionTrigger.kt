package app.trigger2

import app.network.NetworkEventListener
import app.network.NetworkEventStabiliser
import app.network.NetworkEventType
import app.config3.NetworkConnection
import app.data.DeviceConnectionRepository
import app.trigger.TriggerListener
import app.connectivity.ConnectionRepository
import app.connectivity.NetworkStateRepository

class NetworkConnectionTrigger(
    private val deviceConnectionRepository: DeviceConnectionRepository,
    networkStateRepository: NetworkStateRepository,
    private val networkEventStabiliser: NetworkEventStabiliser,
) : TriggerDataSource(), ConnectionRepository.Listener, NetworkEventListener {

    override val triggerType = TriggerSourceType.CONNECTION_CHANGED_TRIGGER

    override val triggers = listOf(TriggerType.CONNECTION_CHANGED)

    /**
     * Set here so events passed to the stabiliser from onConnectionChanged come back to this
     * instance.
     */
    init {
        networkEventStabiliser.listener = this
    }

    // Connection updates are only observed while a listener is attached
    override var listener: TriggerListener? = null
        set(value) {
            field = value
            if (value == null) {
                deviceConnectionRepository.removeListener(this)
            } else {
                deviceConnectionRepository.addListener(this)
            }
        }

    override fun onConnectionChanged(connection: NetworkConnection) {
        "onConnectionChanged() called with: connection = $connection"
        // Changes are not reported to the listener directly; they pass through the stabiliser as a
        // CONNECTIVITY_CHANGE_UPDATED event.
        networkEventStabiliser.onEvent(NetworkEventType.CONNECTIVITY_CHANGE_UPDATED)
    }

    override fun start() {
        // Notifies at once on start instead of waiting for the first connection change.
        notifyTriggerChanged()
    }

}
