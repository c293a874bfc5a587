/*
 * Actions for the map screen; the view model posts `ReloadFilters` as an effect.
 */
package app.mapstats

import model.FilterItem
import mvi.MviAction

sealed class MapAction: MviAction {

    object ReloadFilters : MapAction()

    data class UpdateFilterSelected(
        val filter : FilterItem
    ) : MapAction()
}
