package coveragemap.ui

import android.widget.CompoundButton
import coveragemap.CoverageMapState
import model.FilterSettings

class Network5gCheckedListener(
        val filterSettings: FilterSettings,
        val fragment: CoverageMapFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        filterSettings.show5g = isChecked
        // With no network type left the box goes back on, which calls this listener again.
        if (!filterSettings.show2g3g && !filterSettings.show4g && !filterSettings.show5g) {
            fragment.viewModel.dispatchEvent(CoverageMapState.UnselectedNetworkTypeError)
            buttonView.isChecked = true
        } else {
            fragment.viewModel.updateSelectedNetwork()
        }
    }
}
