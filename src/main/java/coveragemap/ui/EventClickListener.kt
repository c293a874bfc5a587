/*
 * Each click posts the ShowInfo effect to the coverage map fragment's view model.
 */
package coveragemap.ui

import android.view.View
import coveragemap.CoverageMapEffect

class EventClickListener(
        val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.viewModel.postEffect(CoverageMapEffect.ShowInfo)
    }
}
