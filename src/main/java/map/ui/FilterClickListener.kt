/*
 * Switches the map filter when a filter button is tapped: it saves the choice, restyles every
 * button and reloads results for the new type.
 */
package map.ui

import app.tools.Analytics
import android.view.View
import model.FilterItem
import app.mapstats.MapAction
import meteor.test.and.grade.internet.connection.speed.R
import app.maps.MapPreferences

class FilterClickListener(
    val owner: MapStatsFragment,
    val filters: ArrayList<FilterItem>,
    val index: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val fragment = owner
        val items = filters
        val position = index

        val viewModel = fragment.viewModel
        val selectedType = items[position].type

        // Tapping the filter that is already selected does nothing, so no preference is written
        // and nothing reloads.
        if (viewModel.loadSelectedFilter() == selectedType)
        {
            return
        }
        MapPreferences.prefs().edit().putInt("pref_map_filter", selectedType.value).apply()
        for (item in items) {
            val button = item.button
            button.setBackgroundResource(R.drawable.button_white_toggle_normal)
            button.setTextColor(-1)
            // Every button is first reset to the same style. If several items share the selected
            // type, the tracking, the effect and the reload run once for each match.
            if (selectedType == item.type) {
                Analytics.trackEvent("map_and_stats_fragment", "filter_map", selectedType.name)
                viewModel.postEffect(MapAction.UpdateFilterSelected(item))
                viewModel.loadSpeedTestResults()
            }
        }
    }
}
