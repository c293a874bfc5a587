/*
 * Turns connection changes from the device connection repository into stabilised trigger
 * notifications. Each reported change is published to the network event stabiliser as a
 * connectivity-change event. The stabiliser calls back onStabilisedEvent, which notifies the
 * trigger monitor listener. start notifies that listener at once.
 */
package app.trigger2

import app.stabiliser.StabilisedEventListener
import app.stabiliser.NetworkEventStabiliser
import app.stabiliser.NetworkEventType
import connection.SearchController as NetworkConnection
import app.data.DeviceConnectionRepository
import app.monitor.TriggerMonitor
import app.connectivity.ConnectionRepository
import db.NetworkStateRepository

class NetworkConnectionTrigger(
    private val deviceConnectionRepository: DeviceConnectionRepository,
    networkStateRepository: NetworkStateRepository,
    private val networkEventStabiliser: NetworkEventStabiliser,
) : TriggerDataSource(), ConnectionRepository.Listener, StabilisedEventListener {

    override val triggerType = TriggerSource.CONNECTION_CHANGED_TRIGGER

    override val supportedEvents = listOf(TriggerType.CONNECTION_CHANGED)

    init {
        // Registering as the stabiliser's listener in init routes stabilised events here from
        // construction on.
        networkEventStabiliser.listener = this
    }

    // Connection updates are only observed while a listener is attached
    override var listener: TriggerMonitor.Listener? = null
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
        // Publishing instead of notifying directly leaves it to the stabiliser to decide when, and
        // how often, onStabilisedEvent is called.
        networkEventStabiliser.publish(NetworkEventType.CONNECTIVITY_CHANGE_UPDATED)
    }

    override fun onStabilisedEvent() {
        notifyListener()
    }

    override fun start() {
        notifyListener()
    }

}
