package xb

import android.view.View
import coveragemap.CoverageMapEffect
import coveragemap.ui.CoverageMapFragment

/**
 * The value of kind fixes the type of target: 1 needs a CoverageMapFragment, which then asks for
 * background location.
 */
class IAmInClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> (target as CoverageMapFragment).viewModel.postEffect(CoverageMapEffect.RequestBackgroundPermission)
        }
    }
}
