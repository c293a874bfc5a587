package coveragemap.ui

import coveragemap.LocationBannerState

/** Runs once the no-permission layout is gone: shows the location-disabled banner if location is off. */
class BackgroundPermissionStateAction(
        val bannerState: LocationBannerState.BackgroundMissing,
        val fragment: CoverageMapFragment) : () -> Unit {
    override fun invoke() {
        if (bannerState.locationEnabled) {
            fragment.hideLocationDisabledView()
        } else {
            CoverageMapFragment.toggleLocationDisabledView(fragment)
        }
    }
}
