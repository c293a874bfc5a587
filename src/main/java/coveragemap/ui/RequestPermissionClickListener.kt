/*
 * A click posts RequestLocationPermission as an effect on the fragment's view model, whatever view
 * was clicked.
 */
package coveragemap.ui

import android.view.View
import coveragemap.CoverageMapEffect

class RequestPermissionClickListener(
        val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.viewModel.postEffect(CoverageMapEffect.RequestLocationPermission)
    }
}
