/*
 * Slides the background location permission panel up and out of view, and moves the permission
 * image, legend, locate button and search button up by the same amount. All five views travel
 * together.
 */
package coveragemap.ui

import android.view.View

class LocationPermissionHideListener(
        val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Detached first, so a second tap on the image cannot start the slide again.
        fragment.binding!!.locationPermissionMapImage.setOnClickListener(null)
        // Uses the negative panel height, so a 120 px panel gives -120f and everything moves up by
        // 120 px. A panel not yet laid out has height 0, so nothing moves.
        val offset = -fragment.binding!!.backgroundLocationPermissionView.root.height.toFloat()
        CoverageMapFragment.animateTranslationY(fragment.binding!!.backgroundLocationPermissionView.root, offset, null)
        CoverageMapFragment.animateTranslationY(fragment.binding!!.locationPermissionMapImage, offset, null)
        CoverageMapFragment.animateTranslationY(fragment.binding!!.coverageMapLegend.root, offset, null)
        CoverageMapFragment.animateTranslationY(fragment.binding!!.locateMeButton, offset, null)
        CoverageMapFragment.animateTranslationY(fragment.binding!!.locationSearchButton, offset, null)
    }
}
