/*
 * Drives the map-and-stats screen. `startLocationUpdates` rebuilds `uiState` from the permission
 * check, the last known location-setting status and the stored filter, then registers for location
 * and setting updates and loads header stats. `stopLocationUpdates` releases the repository and
 * removes the settings listener. After that rebuild, `uiState` is one object that `refreshUiState`
 * and `onLocationChanged` mutate in place before re-dispatching it. Holders of an earlier
 * `UiState` event therefore see the later changes. The filter is read from preferences on every
 * use, never cached.
 */
package app.mapstats

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LocationListener
import location.LocationRepository
import mvi.BaseViewModel
import net.syrovel.LocationLiveData
import permission.fragment.PermissionChecker
import app.maps.MapPreferences
import app.maps.MapPreferences.FilterType
import speedtest.ui.HeaderStatsFetcher
import app.speedtest.dao.HistoryDao as Network2
import app.location.LocationEnabledState
import util.TimeRange

class MapAndStatsViewModel(
        private val permissionChecker: PermissionChecker,
        private val locationRepository: LocationRepository,
        private val locationSettingsDataSource: LocationLiveData,
        private val preferencesManager: MapPreferences,
        private val speedtestResultPuller: Network2
) : BaseViewModel<MapEvent, MapAction>(), LocationListener {
    private var firstLoad = true
    var uiState = MapAndStatsUiState(locationEnabled = false, locationPermissionsGranted = false, selectedFilter = loadSelectedFilter())
    /**
     * Treated as disabled until the settings source reports, so the state built in
     * `startLocationUpdates` can show location as off.
     */
    private var networkStatus = LocationEnabledState(false)
    /**
     * Any setting change also re-reads the permission and the filter before the whole state is
     * sent.
     */
    private val locationCallback = Observer<LocationEnabledState> {
        networkStatus = it
        refreshUiState()
        dispatchEvent(MapEvent.UiState(uiState))
    }

    override fun onCleared() {}

    override fun onLocationChanged(location: Location?) {
        location.toString()
        // Null locations are ignored; only the location field changes here.
        if (location != null){
            uiState.location = location
            dispatchEvent(MapEvent.UiState(uiState))
        }
    }

    override fun stopLocationUpdates() {
        locationRepository.release()
        locationSettingsDataSource.removeListener(locationCallback)
    }

    override fun startLocationUpdates(context: Context) {
        val permissionsGranted = permissionChecker.hasFineOrCoarseLocation()
        uiState = MapAndStatsUiState(
                locationPermissionsGranted = permissionsGranted,
                locationEnabled = networkStatus.enabled,
                selectedFilter = loadSelectedFilter()
        )
        dispatchEvent(MapEvent.UiState(uiState))

        locationRepository.addListener(this)
        // The listener is added even without permission, but updates start only with it.
        if (permissionsGranted) locationRepository.startUpdates()
        viewModelScope.launch {
            // Header stats are computed on the IO dispatcher, then dispatched back in
            // `viewModelScope`.
            val statsData = withContext(Dispatchers.IO, HeaderStatsFetcher(speedtestResultPuller))
            dispatchEvent(MapEvent.UpdateHeaderStats(statsData))
        }
        locationSettingsDataSource.addListener(locationCallback)
    }

    /**
     * Reads the int stored under "pref_map_filter", falling back to ALL's value when none is
     * stored, and maps it back to a `FilterType`.
     */
    fun loadSelectedFilter(): FilterType {
        val selectedFilter = MapPreferences.prefs()
                .getInt("pref_map_filter", FilterType.ALL.value)
        return FilterType.getSelectedFilterFromValue(selectedFilter)
    }

    fun refreshUiState() {
        uiState.locationPermissionsGranted = permissionChecker.hasFineOrCoarseLocation()
        uiState.locationEnabled = networkStatus.enabled
        uiState.selectedFilter = loadSelectedFilter()
    }

    /**
     * With permission, one location is requested, and only if location is enabled. Without
     * permission, `ReloadFilters` is posted when `firstLoad` is set or the caller asks for a
     * reload.
     */
    fun handleLocationPermission(reloadFilters: Boolean) {
        when {
            permissionChecker.hasFineOrCoarseLocation() -> {
                if (networkStatus.enabled) locationRepository.requestLocation()
            }
            firstLoad || reloadFilters -> {
                postEffect(MapAction.ReloadFilters)
            }
        }
    }

    /**
     * ALL loads records from now minus the ALL_TIME length. BEST and WORST each send a one-element
     * list. Any other filter sends nothing.
     */
    fun loadSpeedTestResults() {
        when (loadSelectedFilter()) {
            FilterType.ALL -> {
                viewModelScope.launch {
                    val result = speedtestResultPuller.getSince(System.currentTimeMillis() - TimeRange.ALL_TIME.lengthMillis)
                    dispatchEvent(MapEvent.UpdateMarkers(result))
                }
            }
            FilterType.BEST -> {
                viewModelScope.launch {
                    val result = speedtestResultPuller.getFastestRecord()
                    dispatchEvent(MapEvent.UpdateMarkers(listOf(result)))
                }
            }
            FilterType.WORST -> {
                viewModelScope.launch {
                    val result = speedtestResultPuller.getSlowestRecord()
                    dispatchEvent(MapEvent.UpdateMarkers(listOf(result)))
                }
            }
            else -> {}
        }
    }
}
