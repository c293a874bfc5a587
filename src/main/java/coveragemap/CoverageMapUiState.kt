/*
 * Holds the mutable screen snapshot that the view model edits in place and then re-dispatches
 * whole; the banner defaults to NoPermission.
 */
package coveragemap

import android.location.Location
import model.FilterSettings

data class CoverageMapUiState(
    var locationBannerState: LocationBannerState = LocationBannerState.NoPermission,
    var location: Location? = null,
    var filterSettings: FilterSettings? = null
) {
    fun updateLocationBannerState(state: LocationBannerState) {
        locationBannerState = state
    }
}
