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
            "shouldExecute() cellular: ${networkStateRepository.cellularStatus()}"
            "shouldExecute() wifi: ${networkStateRepository.wifiStatus()}"

            // CONNECTED needs either Wi-Fi or cellular to be connected. DISCONNECTED needs both
            // links reported DISCONNECTED. If a link reports any other ConnectionState, both types
            // can be false at once. The when covers every type, so a new type needs its own
            // branch.
            return when (networkConnectedTriggerType) {
                NetworkConnectedTriggerType.CONNECTED -> {
                    networkStateRepository.wifiStatus() == ConnectionState.CONNECTED ||
                            networkStateRepository.cellularStatus() == ConnectionState.CONNECTED
                }
                NetworkConnectedTriggerType.DISCONNECTED -> {
                    networkStateRepository.cellularStatus() == ConnectionState.DISCONNECTED &&
                            networkStateRepository.wifiStatus() == ConnectionState.DISCONNECTED
                }
            }
        }
    }

    override fun getTriggerResult(): TriggerType = triggerType

    private val triggerType = networkConnectedTriggerType.triggerType
}
