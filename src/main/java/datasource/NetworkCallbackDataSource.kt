/*
 * While a listener is set, the source is subscribed to the DeviceConnectionRepository, and every
 * connection change becomes an onNetworkEvent call.
 */
package datasource

import app.connectivity.ConnectionRepository
import app.data.DeviceConnectionRepository
import app.data.NetworkDataSource
import app.monitor.TriggerMonitor
import app.stabiliser.NetworkEventStabiliser
import connection.SearchController
import db.NetworkStateRepository

/** Network connection changes from the connectivity callbacks (Nougat and later). */
class NetworkCallbackDataSource(
    networkStateRepository: NetworkStateRepository,
    stateDebouncer: NetworkEventStabiliser,
    private val deviceConnectionRepository: DeviceConnectionRepository
) : NetworkDataSource(networkStateRepository, stateDebouncer), ConnectionRepository.Listener {

    override var listener: TriggerMonitor.Listener? = null
        set(value) {
            field = value
            if (value == null) {
                deviceConnectionRepository.removeListener(this)
            } else {
                // Every non-null assignment calls addListener, also when one listener replaces
                // another.
                deviceConnectionRepository.addListener(this)
            }
        }

    override fun onConnectionChanged(connection: SearchController) {
        // The connection snapshot itself is not used here.
        onNetworkEvent()
    }
}
