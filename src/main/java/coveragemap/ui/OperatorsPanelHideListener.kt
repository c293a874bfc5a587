/*
 * Once the hide animation ends, the operator filter card is taken out of layout and disabled;
 * binding must still be non-null then, or !! throws.
 */
package coveragemap.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class OperatorsPanelHideListener(
        val fragment: CoverageMapFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        fragment.binding!!.operatorFilterCardView.root.visibility = View.GONE
        fragment.binding!!.operatorFilterCardView.root.isEnabled = false
    }
}
