/*
 * Runs the map and stats page. The view model emits states, which renderState turns into the
 * permission banner, camera moves, header counts and result markers. It also emits actions, which
 * handleAction turns into filter button styles. The MapView is built here, and the fragment
 * forwards its lifecycle to it. The injected DataSource holds the GoogleMap, and while that is
 * null every map call is skipped.
 */
package map.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.mapstats.MapAction
import app.mapstats.MapAndStatsViewModel
import app.mapstats.MapEvent
import app.maps.MapPreferences.FilterType
import base.PermissionFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import coveragemap.ui.ActionClickListener
import coveragemap.ui.MapReadyCallback
import mapview.DataSource
import meteor.test.and.grade.internet.connection.speed.R
import model.FilterItem
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import permission.fragment.PermissionChecker

/**
 * The map & stats page: the header counts of the saved results, the ALL/BEST/WORST filter and the
 * results as markers on the map.
 */
class MapStatsFragment : PermissionFragment<MapEvent, MapAction>() {

    override val viewModel: MapAndStatsViewModel by viewModel()

    val permissionChecker: Lazy<PermissionChecker> = inject()

    private val dataSource: DataSource by inject()

    override val layoutResId: Int = R.layout.fragment_map_stats

    var mapView: MapView? = null
    /**
     * Kept in ALL, BEST, WORST order; each click listener gets this list and its button's index.
     */
    val filters = ArrayList<FilterItem>()

    fun dataSource(): DataSource = dataSource

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        filters.add(FilterItem(FilterType.ALL, view.findViewById(R.id.filterAllButton)))
        filters.add(FilterItem(FilterType.BEST, view.findViewById(R.id.filterBestButton)))
        filters.add(FilterItem(FilterType.WORST, view.findViewById(R.id.filterWorstButton)))
        for (index in filters.indices) {
            filters[index].button.setOnClickListener(FilterClickListener(this, filters, index))
        }
        view.findViewById<View>(R.id.allowLocationButton).setOnClickListener(OwnerClickListener(this))
        view.findViewById<View>(R.id.appSettingsButton).setOnClickListener(ActionClickListener(this, 1))
        // Built in code and added to mapContainer; onCreate gets the saved state before the map is
        // requested.
        val newMapView = MapView(requireContext())
        mapView = newMapView
        view.findViewById<android.view.ViewGroup>(R.id.mapContainer).addView(newMapView)
        newMapView.onCreate(savedInstanceState)
        newMapView.getMapAsync(MapReadyCallback(this, 1))
        viewModel.handleLocationPermission(false)
    }

    override fun renderState(viewState: MapEvent) {
        // States that arrive after the view is destroyed are dropped.
        val view = view ?: return
        when (viewState) {
            is MapEvent.UiState -> {
                // The banner shows only while location permission is not granted.
                view.findViewById<View>(R.id.noPermissionBanner).visibility =
                    if (viewState.state.locationPermissionsGranted) View.GONE else View.VISIBLE
                val location = viewState.state.location
                if (location != null) {
                    dataSource.map?.animateCamera(
                        CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude))
                    )
                }
            }
            is MapEvent.UpdateHeaderStats -> {
                val stats = viewState.headerStates
                // Each count is formatted into its own string resource; for example, a testCount
                // of 12 fills map_stats_tests with 12.
                view.findViewById<TextView>(R.id.testCountText).text = getString(R.string.map_stats_tests, stats.testCount)
                view.findViewById<TextView>(R.id.mobileTestCountText).text =
                    getString(R.string.map_stats_mobile_tests, stats.mobileTestCount)
                view.findViewById<TextView>(R.id.locationCountText).text =
                    getString(R.string.map_stats_locations, stats.locationCount)
            }
            is MapEvent.UpdateMarkers -> {
                val map = dataSource.map ?: return
                // Clearing first makes the markers match exactly the latest result list, with none
                // left from earlier filters.
                map.clear()
                for (result in viewState.speedTestResults) {
                    map.addMarker(MarkerOptions().position(LatLng(result.latitude, result.longitude)))
                }
            }
        }
    }

    override fun handleAction(viewAction: MapAction) {
        when (viewAction) {
            // The saved filter's button is marked, the others keep the normal style.
            is MapAction.ReloadFilters -> {
                val selected = viewModel.loadSelectedFilter()
                for (item in filters) {
                    if (item.type == selected) markSelected(item.button)
                    else item.button.setBackgroundResource(R.drawable.button_white_toggle_normal)
                }
            }
            is MapAction.UpdateFilterSelected -> markSelected(viewAction.filter.button)
        }
    }

    private fun markSelected(button: TextView) {
        button.setBackgroundResource(R.drawable.button_white_toggle_selected)
        // Selection sets both the background and the text colour; the ARGB literal needs toInt
        // because it is beyond Int's range.
        button.setTextColor(0xFF3949AB.toInt())
    }

    override fun onResume() {
        super.onResume()
        // The MapView needs the fragment's resume and pause passed on to it.
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroyView() {
        // Teardown stops location updates, destroys the MapView and nulls both map references, so
        // later states skip map calls.
        viewModel.stopLocationUpdates()
        mapView?.onDestroy()
        mapView = null
        dataSource.map = null
        // Cleared so that a recreated view does not add a second set of filter entries.
        filters.clear()
        super.onDestroyView()
    }
}
