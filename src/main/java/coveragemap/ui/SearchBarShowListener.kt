/*
 * Enables the location search view only when its show animation ends, not before; the fragment's
 * binding must be non-null at that point.
 */
package coveragemap.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class SearchBarShowListener(
        val fragment: CoverageMapFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        fragment.binding!!.locationSearchView.isEnabled = true
    }
}
