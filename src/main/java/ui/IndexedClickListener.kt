package ui

import android.view.View
import coveragemap.CoverageMapEffect
import coveragemap.ui.CoverageMapFragment

/**
 * The value of kind fixes the type of target: 2 needs a CoverageMapFragment, whose background
 * permission sheet it dismisses.
 */
class IndexedClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            2 -> (target as CoverageMapFragment).viewModel.postEffect(CoverageMapEffect.DismissBackgroundPermissionDialog)
        }
    }
}
