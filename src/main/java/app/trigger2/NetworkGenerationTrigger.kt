/*
 * Evaluates one configured network generation condition against the telephony state held by
 * NetworkGenerationDataSource. Most cases map the current network type to an EventType and compare
 * it with one generation, and each DISCONNECTED case is the plain negation of its CONNECTED case.
 * The 5G availability, mmWave and standalone cases use the NR restriction state or the data source
 * checks instead. Every check reads live state, so the result can differ between calls.
 */
package app.trigger2

import app.network.EventType
import app.sync.Task
import app.trigger.TriggerSource
import com.raltatia.sdk.common.measurements.base.ServiceStateParser

class NetworkGenerationTrigger(
    private val networkGenerationTriggerType: NetworkGenerationTriggerType,
    private val dataSource: NetworkGenerationDataSource
) : TriggerSource(dataSource) {

    override fun shouldTrigger(task: Task): Boolean {
        val telephony = dataSource.telephony
        // The when is a statement, so branches that do not return fall out to the final false. For
        // example, a network typed FOUR_G makes FOUR_G_CONNECTED and TWO_G_DISCONNECTED true but
        // FOUR_G_DISCONNECTED false.
        when (networkGenerationTriggerType) {
            NetworkGenerationTriggerType.TWO_G_CONNECTED -> {
                if (telephony.telephonyInfo.getEventType(telephony.networkType()) == EventType.TWO_G)
                    return true
            }
            NetworkGenerationTriggerType.TWO_G_DISCONNECTED -> {
                if (telephony.telephonyInfo.getEventType(telephony.networkType()) != EventType.TWO_G)
                    return true
            }
            NetworkGenerationTriggerType.THREE_G_CONNECTED -> {
                if (telephony.telephonyInfo.getEventType(telephony.networkType()) == EventType.THREE_G)
                    return true
            }
            NetworkGenerationTriggerType.THREE_G_DISCONNECTED -> {
                if (telephony.telephonyInfo.getEventType(telephony.networkType()) != EventType.THREE_G)
                    return true
            }
            NetworkGenerationTriggerType.FOUR_G_CONNECTED -> {
                if (telephony.telephonyInfo.getEventType(telephony.networkType()) == EventType.FOUR_G)
                    return true
            }
            NetworkGenerationTriggerType.FOUR_G_DISCONNECTED -> {
                if (telephony.telephonyInfo.getEventType(telephony.networkType()) != EventType.FOUR_G)
                    return true
            }
            NetworkGenerationTriggerType.FIVE_G_CONNECTED -> {
                if (telephony.telephonyInfo.getEventType(telephony.networkType()) == EventType.FIVE_G)
                    return true
            }
            NetworkGenerationTriggerType.FIVE_G_DISCONNECTED -> {
                if (telephony.telephonyInfo.getEventType(telephony.networkType()) != EventType.FIVE_G)
                    return true
            }
            NetworkGenerationTriggerType.FIVE_G_AVAILABLE -> {
                telephony.apply {
                    networkType().let { networkType ->
                        telephonyInfo.apply {
                            // A not-restricted or connected NR state counts as available,
                            // whatever generation the network reports.
                            val state = restrictionState
                            // A FIVE_G event type also qualifies, so a network reported as FIVE_G
                            // passes whatever its restriction state is.
                            if (state == ServiceStateParser.NrState.NOT_RESTRICTED.value ||
                                state == ServiceStateParser.NrState.CONNECTED.value ||
                                getEventType(networkType) == EventType.FIVE_G
                            ) {
                                return true
                            }
                        }
                    }
                }
            }
            // These four cases reuse the data source checks: MMWAVE_ENABLED and MMWAVE_DISABLED
            // follow isFiveGAvailable, while STANDALONE_CONNECTED and STANDALONE_DISCONNECTED
            // follow isFiveGMmWaveEnabled.
            NetworkGenerationTriggerType.FIVE_G_MMWAVE_ENABLED -> return dataSource.isFiveGAvailable()
            NetworkGenerationTriggerType.FIVE_G_MMWAVE_DISABLED -> if (!dataSource.isFiveGAvailable()) return true
            NetworkGenerationTriggerType.FIVE_G_STANDALONE_CONNECTED -> return dataSource.isFiveGMmWaveEnabled()
            NetworkGenerationTriggerType.FIVE_G_STANDALONE_DISCONNECTED -> if (!dataSource.isFiveGMmWaveEnabled()) return true
        }
        // Reached by every case whose check did not match, including negated cases whose own
        // generation is the current one.
        return false
    }

    override fun getTriggerResult(): TriggerType = triggerType

    override val triggerType = networkGenerationTriggerType.triggerType
}
