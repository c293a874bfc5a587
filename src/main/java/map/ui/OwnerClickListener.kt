/*
 * Refreshes the map view model's UI state, dispatches it as an event and then calls
 * handleLocationPermission with true.
 */
package map.ui

import android.view.View
import app.mapstats.MapEvent

class OwnerClickListener(
    val owner: MapStatsFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val fragment = owner
        val viewModel = fragment.viewModel
        // refreshUiState runs first so that the dispatched event carries the updated uiState.
        viewModel.refreshUiState()
        viewModel.dispatchEvent(MapEvent.UiState(viewModel.uiState))
        viewModel.handleLocationPermission(true)
    }
}
