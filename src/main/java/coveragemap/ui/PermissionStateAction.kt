package coveragemap.ui

import coveragemap.LocationBannerState

/** Runs once the no-permission layout is gone: shows the location-disabled banner if location is off. */
class PermissionStateAction(
        val bannerState: LocationBannerState.AllGranted,
        val fragment: CoverageMapFragment) : () -> Unit {
    override fun invoke() {
        if (bannerState.locationEnabled) {
            fragment.hideLocationDisabledView()
        } else {
            CoverageMapFragment.toggleLocationDisabledView(fragment)
        }
    }
}
