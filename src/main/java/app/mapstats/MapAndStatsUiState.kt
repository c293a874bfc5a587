/*
 * Mutable screen state that the view model edits in place and sends in `MapEvent.UiState`; the
 * filter defaults to ALL.
 */
package app.mapstats

import android.location.Location
import app.maps.MapPreferences.FilterType

data class MapAndStatsUiState(
    var locationPermissionsGranted: Boolean = false,
    var locationEnabled: Boolean = false,
    var location: Location? = null,
    var selectedFilter: FilterType = FilterType.ALL
)
