/*
 * Decides whether a task may run from the current Wi-Fi and cellular connection states, which are
 * read from the network data source's repository on every call.
 */
package app.trigger2

import app.config3.ConnectionState
import app.data.NetworkDataSource
import app.sync.Task
import app.trigger.TriggerSource

class NetworkConnectedTrigger(
    private val networkConnectedTriggerType: NetworkConnectedTriggerType,
    private val dataSource: NetworkDataSource
) : TriggerSource(dataSource) {

    override fun shouldTrigger(task: Task): Boolean {
        // check current state against intended state here
        dataSource.apply {
            "shouldExecute() cellular: ${networkStateRepository.getCellularState()}"
            "shouldExecute() wifi: ${networkStateRepository.getWifiState()}"

            // The when is used as a value, so a new NetworkConnectedTriggerType constant won't
            // compile until it gets a branch; the return leaves shouldTrigger from inside apply.
            return when (networkConnectedTriggerType) {
                NetworkConnectedTriggerType.CONNECTED -> {
                    networkStateRepository.getWifiState() == ConnectionState.CONNECTED ||
                            networkStateRepository.getCellularState() == ConnectionState.CONNECTED
                }
                // Both transports must be disconnected, so Wi-Fi disconnected with cellular
                // connected matches CONNECTED only.
                NetworkConnectedTriggerType.DISCONNECTED -> {
                    networkStateRepository.getCellularState() == ConnectionState.DISCONNECTED &&
                            networkStateRepository.getWifiState() == ConnectionState.DISCONNECTED
                }
            }
        }
    }

    override fun getTriggerResult(): TriggerType = triggerType

    override val triggerType = networkConnectedTriggerType.triggerType
}
