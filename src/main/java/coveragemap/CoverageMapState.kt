/*
 * Defines the events the view model dispatches to render the screen: loading, a whole UI snapshot,
 * the city list, a chosen city, a filter change or a network type error.
 */
package coveragemap

import mvi.MviEvent
import model.City
import model.FilterSettings

sealed class CoverageMapState : MviEvent {
    object Loading : CoverageMapState()
    data class UiState(val state: CoverageMapUiState) : CoverageMapState()
    data class UpdateCitiesList(val cityList: ArrayList<City>) : CoverageMapState()
    data class CitySelectedState(val city: City) : CoverageMapState()
    data class UpdateFilterSelected(val filterSettings: FilterSettings) : CoverageMapState()
    object UnselectedNetworkTypeError : CoverageMapState()
}
