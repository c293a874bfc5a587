/*
 * Sets the location search button to GONE when its hide animation ends, so it stays laid out while
 * animating; binding must be non-null then.
 */
package coveragemap.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class SearchButtonHideListener(
        val fragment: CoverageMapFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        fragment.binding!!.locationSearchButton.visibility = View.GONE
    }
}
