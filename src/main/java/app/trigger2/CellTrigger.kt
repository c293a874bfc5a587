/*
 * Checks the cell info from the data source's telephony repository for a cell of the technology
 * named by the trigger type, and fires on the first match. Each branch returns false when the
 * repository is null or no matching cell is found. NR and WCDMA cells also need the repository's
 * capabilities to report support. NR cells can further be limited to a configured NR-ARFCN range.
 */
package app.trigger2

import android.telephony.CellIdentityNr
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import app.data.CellDataSource
import app.sync.Task
import app.trigger.TriggerSource

class CellTrigger(
    private val cellTriggerType: CellTriggerType,
    private val dataSource: CellDataSource,
) : TriggerSource(dataSource) {

    override val triggerType = cellTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        when (cellTriggerType) {
            CellTriggerType.NR_CELL -> {
                // Without a telephony repository no cell can be checked, so the trigger does not
                // fire.
                val telephonyRepository = dataSource.telephonyRepository ?: return false
                val cellInfo = telephonyRepository.getCellInfo()
                for (c in cellInfo) {
                    // Support is checked for each cell, so on a device without NR support every NR
                    // cell is skipped.
                    if (telephonyRepository.capabilities.isNrSupported() && c is CellInfoNr) {
                        val min = telephonyRepository.cellConfig.nrarfcnMin
                        val max = telephonyRepository.cellConfig.nrarfcnMax
                        // A zero range accepts any NR-ARFCN
                        if (min != 0L || max != 0L) {
                            val nrarfcn = (c.cellIdentity as CellIdentityNr).nrarfcn
                            // Both bounds are inclusive: with min 100 and max 200, ARFCN values
                            // 100 and 200 match, while 201 moves on to the next cell.
                            if (min > nrarfcn || nrarfcn > max) {
                                continue
                            }
                        }
                        return true
                    }
                }
                return false
            }
            CellTriggerType.LTE_CELL -> {
                val telephonyRepository = dataSource.telephonyRepository ?: return false
                // forEach is inline, so return true leaves shouldTrigger itself at the first LTE
                // cell.
                telephonyRepository.getCellInfo().forEach {
                    if (it is CellInfoLte) {
                        return true
                    }
                }
                return false
            }
            CellTriggerType.CDMA_CELL -> {
                val telephonyRepository = dataSource.telephonyRepository ?: return false
                telephonyRepository.getCellInfo().forEach {
                    if (it is CellInfoCdma) {
                        return true
                    }
                }
                return false
            }
            CellTriggerType.GSM_CELL -> {
                val telephonyRepository = dataSource.telephonyRepository ?: return false
                telephonyRepository.getCellInfo().forEach {
                    if (it is CellInfoGsm) {
                        return true
                    }
                }
                return false
            }
            CellTriggerType.WCDMA_CELL -> {
                val telephonyRepository = dataSource.telephonyRepository ?: return false
                telephonyRepository.getCellInfo().forEach {
                    // Without WCDMA support no cell can match, and the loop ends in false.
                    if (telephonyRepository.capabilities.isWcdmaSupported() && it is CellInfoWcdma) {
                        return true
                    }
                }
                return false
            }
        }
    }
}
