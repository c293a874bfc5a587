/*
 * Each tap records the "tap_change_operators_generations" analytics event, then checks location
 * permission. With permission, it posts an effect to show the network filter dialog with the view
 * model's current filter settings and operator networks. Without it, it posts a request for
 * location permission instead.
 */
package coveragemap.ui

import android.view.View
import coveragemap.CoverageMapEffect
import app.tools.Analytics

class OperatorsClickListener(
        val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        Analytics.trackEvent("tap_change_operators_generations")
        val viewModel = fragment.viewModel
        if (viewModel.permissionChecker.hasFineOrCoarseLocation()) {
            val operatorNetworks = viewModel.operatorNetworks
            val filterSettings = viewModel.filterSettings
            viewModel.postEffect(CoverageMapEffect.ShowNetworkFilterDialog(filterSettings, operatorNetworks))
        } else {
            viewModel.postEffect(CoverageMapEffect.RequestLocationPermission)
        }
    }
}
