package app.data

import android.telephony.CellInfo
import android.telephony.TelephonyCallback
import app.monitor.TriggerMonitor
import app.telephony.TelephonyRepository
import app.trigger2.DeviceEvent
import app.trigger2.TriggerDataSource
import app.trigger2.TriggerSource
import java.util.concurrent.Executor

/**
 * Reported cells: on S and later the radio's cell info updates, while a listener is set, tell the
 * listener to look at the cells again.
 */
class CellDataSource(
    val telephonyRepository: TelephonyRepository?,
    private val executor: Executor = Executor { it.run() }
) : TriggerDataSource() {

    override val triggerType = TriggerSource.CELL_TRIGGER
    override val supportedEvents = listOf(
        DeviceEvent.NR_CELL, DeviceEvent.LTE_CELL, DeviceEvent.CDMA_CELL, DeviceEvent.GSM_CELL, DeviceEvent.WCDMA_CELL
    )

    private val cellInfoCallback by lazy {
        object : TelephonyCallback(), TelephonyCallback.CellInfoListener {
            override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>) {
                notifyListener()
            }
        }
    }

    override var listener: TriggerMonitor.Listener? = null
        set(value) {
            val wasSet = field != null
            field = value
            val telephonyInfo = telephonyRepository?.telephonyInfo ?: return
            val telephonyManager = telephonyInfo.telephonyManager ?: return
            if (!telephonyInfo.deviceSdk.isAtLeastS()) return
            try {
                if (value != null && !wasSet) {
                    telephonyManager.registerTelephonyCallback(executor, cellInfoCallback)
                } else if (value == null && wasSet) {
                    telephonyManager.unregisterTelephonyCallback(cellInfoCallback)
                }
            } catch (e: SecurityException) {
                // Cell updates need the location permission; without it the triggers only see the
                // cells when another source reports.
            }
        }
}
