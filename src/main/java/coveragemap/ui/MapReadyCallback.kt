/*
 * Configures a GoogleMap once it is ready, branching on kind and casting the fragment to match.
 * Kind 0 stores the map on the coverage fragment, applies configured zoom limits and the raw
 * style, hides the built-in buttons, turns on the location layer if permitted, registers the
 * fragment for camera-idle events and animates to the default location. Any other kind hands the
 * map to the stats fragment's data source, adds a marker listener and the style, jumps to the
 * default location at zoom 12, then starts location updates and loads speed test results.
 */
package coveragemap.ui

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions
import logging.ErrorLogger
import map.ui.MapStatsFragment
import mapview.DataSource
import mapview.MarkerClickListener
import meteor.test.and.grade.internet.connection.speed.R
import base.PermissionFragment

// kind 0 sets up the coverage map, any other kind the map stats map
class MapReadyCallback(
        val fragment: PermissionFragment<*, *>,
        val kind: Int) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        when (kind) {
            0 -> {
                val coverageMapFragment = fragment as CoverageMapFragment
                // The fragment keeps this map reference from here on.
                coverageMapFragment.map = googleMap
                val zoomConfig = coverageMapFragment.mapConfigRepository.value.zoomConfig()
                // Saved on the fragment and also used below for the first camera position.
                coverageMapFragment.defaultZoom = zoomConfig.defaultZoom
                val minZoom = zoomConfig.minZoom
                val maxZoom = zoomConfig.maxZoom
                val context = coverageMapFragment.context
                // With no context, for example when the fragment is detached, null is passed and
                // the map keeps its default look.
                googleMap.setMapStyle(
                    if (context != null) MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style) else null
                )
                googleMap.setMinZoomPreference(minZoom)
                googleMap.setMaxZoomPreference(maxZoom)
                googleMap.uiSettings.isMyLocationButtonEnabled = false
                googleMap.uiSettings.isZoomControlsEnabled = false
                // The location layer is enabled only with fine or coarse permission. Enabling it
                // without permission makes GoogleMap throw a SecurityException.
                if (coverageMapFragment.permissionChecker.hasFineOrCoarseLocation()) {
                    googleMap.isMyLocationEnabled = true
                }
                // The fragment itself is the camera-idle listener.
                googleMap.setOnCameraIdleListener(coverageMapFragment)
                val update = CameraUpdateFactory.newLatLngZoom(
                    DataSource.DEFAULT_LOCATION,
                    coverageMapFragment.defaultZoom
                )
                // Animates to the start position, whereas the stats branch jumps there with
                // moveCamera.
                googleMap.animateCamera(update)
            }
            else -> {
                val mapStatsFragment = fragment as MapStatsFragment
                val dataSource = mapStatsFragment.dataSource()
                // The data source gets the map first; the later steps in this branch reach it
                // through dataSource.map.
                dataSource.map = googleMap
                googleMap.uiSettings.isRotateGesturesEnabled = false
                dataSource.map?.setOnMarkerClickListener(MarkerClickListener())
                val options = MapStyleOptions.loadRawResourceStyle(mapStatsFragment.requireContext(), R.raw.map_style)
                val styledMap = dataSource.map
                if (styledMap != null) {
                    // Only applying the style is guarded; a failure is logged through ErrorLogger
                    // and setup continues.
                    try {
                        styledMap.setMapStyle(options)
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                }
                // Uses a fixed zoom of 12 rather than a configured default.
                dataSource.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(DataSource.DEFAULT_LOCATION, 12.0f))
                val uiSettings = googleMap.uiSettings
                uiSettings.isMyLocationButtonEnabled = false
                uiSettings.isZoomControlsEnabled = false
                if (mapStatsFragment.permissionChecker.value.hasFineOrCoarseLocation()) {
                    googleMap.isMyLocationEnabled = true
                }
                // Location updates and the result load start only after the map is attached and
                // configured.
                val viewModel = mapStatsFragment.viewModel
                viewModel.startLocationUpdates(mapStatsFragment.requireContext())
                viewModel.loadSpeedTestResults()
            }
        }
    }
}
