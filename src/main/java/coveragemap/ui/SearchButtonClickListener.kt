/*
 * Switches the map from its search button to the search bar. It disables the button, starts
 * loading cities in the view model's coroutine scope, and runs three animations: the button
 * shrinks and fades over 400 ms, the search bar flips from edge-on to flat over 200 ms, and the
 * operator filter card collapses and fades over 200 ms. Each animation gets its own listener.
 */
package coveragemap.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import coveragemap.LoadCitiesSuspend

class SearchButtonClickListener(
        val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Disabled before anything else, so a tap during the animations cannot launch a second
        // city load.
        fragment.binding!!.locationSearchButton.isEnabled = false
        val viewModel = fragment.viewModel
        // The load runs in viewModelScope, so it is tied to the view model rather than to this
        // click.
        viewModel.viewModelScope.launch { LoadCitiesSuspend(viewModel)() }
        fragment.binding!!.locationSearchButton.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(400L)
            .setListener(SearchButtonHideListener(fragment))
        val searchBar = fragment.binding!!.locationSearchView
        searchBar.visibility = View.VISIBLE
        // At -90 degrees the bar starts edge-on and invisible to the eye, then rotates flat as it
        // appears.
        searchBar.rotationX = -90.0f
        searchBar.animate().rotationX(0.0f).setDuration(200L).setListener(SearchBarShowListener(fragment))
        fragment.binding!!.operatorFilterCardView.root.animate().scaleY(0.0f).alpha(0.0f).setDuration(200L)
            .setListener(OperatorsPanelHideListener(fragment))
    }
}
