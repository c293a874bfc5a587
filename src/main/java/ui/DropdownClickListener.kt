/*
 * Handles a click by kind and casts target to match. Kind 0 toggles a search controller's
 * dropdown, and kind 1 closes a search card's suggestion dropdown and then calls its optional
 * close callback. Any other kind posts a location banner click effect to the coverage map view
 * model.
 */
package ui

import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import coveragemap.CoverageMapEffect
import coveragemap.ui.CoverageMapFragment
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class DropdownClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (target as SearchController).toggleDropdown()
            1 -> {
                val view = target as SearchCardView
                val tvText = view.binding.searchTextView as AppCompatAutoCompleteTextView
                tvText.dismissDropDown()
                view.closeClick?.invoke()
            }

            else -> {
                val fragment = target as CoverageMapFragment
                val viewModel = fragment.viewModel
                viewModel.postEffect(CoverageMapEffect.LocationBannerClicked)
            }
        }
    }
}
