/*
 * Each click posts the ShowFeedback effect to the coverage map fragment's view model; nothing else
 * happens.
 */
package coveragemap.ui

import android.view.View
import coveragemap.CoverageMapEffect

class SecondEventClickListener(
        val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.viewModel.postEffect(CoverageMapEffect.ShowFeedback)
    }
}
