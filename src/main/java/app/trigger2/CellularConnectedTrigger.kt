/*
 * Fires a cellular-connectivity trigger by comparing the repository's cellular state with
 * CONNECTED for the CONNECTED type and with DISCONNECTED for every other type. Any other
 * connection state makes both comparisons false, so neither type fires.
 */
package app.trigger2

import app.config3.ConnectionState
import app.data.CellularConnectedDataSource
import app.sync.Task
import app.trigger.TriggerSource

class CellularConnectedTrigger(
    private val cellularConnectedTriggerType: CellularConnectedTriggerType,
    private val dataSource: CellularConnectedDataSource,
) : TriggerSource(dataSource) {

    override val triggerType = cellularConnectedTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        val trigger =
            if (cellularConnectedTriggerType == CellularConnectedTriggerType.CONNECTED) {
                dataSource.networkStateRepository.getCellularState() == ConnectionState.CONNECTED
            } else {
                dataSource.networkStateRepository.getCellularState() == ConnectionState.DISCONNECTED
            }
        return trigger
    }
}
