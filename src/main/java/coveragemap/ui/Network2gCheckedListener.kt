package coveragemap.ui

import android.widget.CompoundButton
import coveragemap.CoverageMapState
import model.FilterSettings

class Network2gCheckedListener(
        val filterSettings: FilterSettings,
        val fragment: CoverageMapFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        filterSettings.show2g3g = isChecked
        // With no network type left the box goes back on; a box does not call its listener again
        // from inside this call, so the type is kept on here.
        if (!filterSettings.show2g3g && !filterSettings.show4g && !filterSettings.show5g) {
            fragment.viewModel.dispatchEvent(CoverageMapState.UnselectedNetworkTypeError)
            filterSettings.show2g3g = true
            buttonView.isChecked = true
        } else {
            fragment.viewModel.updateSelectedNetwork()
        }
    }
}
