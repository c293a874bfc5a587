package coveragemap

import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import mvi.MviAction
import model.FilterSettings

/**
 * One-shot actions sent through postEffect, kept apart from the state events sent through
 * dispatchEvent.
 */
sealed class CoverageMapEffect : MviAction {
    object ShowLocationBanner : CoverageMapEffect()
    object ShowLoading : CoverageMapEffect()
    object OpenLocationSettings : CoverageMapEffect()
    object RequestLocationPermission : CoverageMapEffect()
    object ShowError : CoverageMapEffect()
    object ShowCityPicker : CoverageMapEffect()
    data class ShowNetworkFilter(val filterSettings: FilterSettings, val operatorList: ArrayList<OperatorNetwork>) : CoverageMapEffect()
    object ShowNetworkPicker : CoverageMapEffect()
}
