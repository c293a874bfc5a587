/*
 * Pairs each cell radio technology, NR through WCDMA, with its own TriggerType.
 */
package app.trigger2

enum class CellTriggerType(val triggerType: TriggerType) {
    NR_CELL(TriggerType.NR_CELL),
    LTE_CELL(TriggerType.LTE_CELL),
    CDMA_CELL(TriggerType.CDMA_CELL),
    GSM_CELL(TriggerType.GSM_CELL),
    WCDMA_CELL(TriggerType.WCDMA_CELL)
}
