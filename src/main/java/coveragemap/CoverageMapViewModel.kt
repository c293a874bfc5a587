/*
 * Drives the coverage map screen by tracking location permission and the device location setting,
 * writing location fixes into a shared CoverageMapUiState and keeping one FilterSettings object
 * whose network type label and operator name it refreshes. start must run first, because it builds
 * the UI state, registers the location and settings listeners and seeds operatorNetworks with an
 * id-0 entry. onCleared undoes both registrations. Network and city loading run in separate
 * suspend helpers that read and change this object's fields.
 */
package coveragemap

import android.content.Context
import android.location.Location
import listener.LocationSettingsListener
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import mapper.Mapper
import app.location.LocationEnabledState
import net.syrovel.LocationLiveData
import mvi.BaseViewModel
import location.LocationListener
import location.LocationRepository
import permission.fragment.PermissionChecker
import remoteconfig.FirebaseConfig
import model.FilterSettings
import repository.CityRepository
import repository.NetworksRepository

class CoverageMapViewModel(
    val permissionChecker: PermissionChecker,
    private val locationRepository: LocationRepository,
    val cityRepository: CityRepository,
    val selectedNetworkTypeMapper: Mapper<FilterSettings, String>,
    val networkTypeRequestMapper: Mapper<FilterSettings, ArrayList<String>>,
    val networksRepository: NetworksRepository,
    private val locationSettingsDataSource: LocationLiveData,
    firebaseConfig: FirebaseConfig
) : BaseViewModel<CoverageMapState, CoverageMapEffect>(), LocationListener {

    var awaitingLocation = false
    var uiState: CoverageMapUiState = CoverageMapUiState()
    /**
     * Set while a locate waits for the permission prompt; refreshContent retries it.
     */
    var locateRequested = false
    var locationState: LocationEnabledState = LocationEnabledState(false)
    val operatorNetworks = ArrayList<OperatorNetwork>()
    var selectedNetworkName = "All"
    /**
     * One instance shared by reference with uiState and every UpdateFilterSelected event, so a
     * change made in place shows up in all of them.
     */
    val filterSettings =
        FilterSettings(true, true, firebaseConfig.remoteConfig().distanceFilterEnabled, false, 0, "", "")
    var initialized = true
    /**
     * Keeps locationState current for onLocateClicked and resolveLocationBannerState, and asks the
     * view for loading when location turns on or for the banner when it turns off.
     */
    private val locationSettingsListener = object : LocationSettingsListener {
        override fun onLocationSettingsStateChanged(state: LocationEnabledState) {
            locationState = state
            postEffect(
                if (state.enabled) {
                    CoverageMapEffect.ShowLoading
                } else {
                    CoverageMapEffect.ShowLocationBanner
                }
            )
        }
    }

    override fun onPermissionGranted() = Unit

    /**
     * Null fixes are ignored, and a real fix updates the shared uiState before re-dispatching it.
     */
    override fun onLocationChanged(newLocation: Location?) {
        newLocation?.let {
            uiState.location = it
            dispatchEvent(CoverageMapState.UiState(uiState))
        }
    }

    /**
     * Releases the location repository and detaches the settings listener that start attached.
     */
    override fun onCleared() {
        locationRepository.release()
        locationSettingsDataSource.removeListener(locationSettingsListener)
    }

    /**
     * Initializes the view model's state and invokes any initial effects.
     */
    override fun start(context: Context) {
        selectedNetworkName = context.getString(R.string.all_operator)
        val hasPermission = permissionChecker.hasFineOrCoarseLocation()
        // The banner is resolved before the settings listener is attached, so locationState still
        // holds its initial false here, and a granted permission gives a banner built with false.
        uiState = CoverageMapUiState(resolveLocationBannerState(), filterSettings = filterSettings)
        dispatchEvent(CoverageMapState.UiState(uiState))
        locationRepository.addListener(this@CoverageMapViewModel)
        if (hasPermission) {
            // Without permission, updates are not started here, though the listener is still
            // registered.
            locationRepository.startUpdates()
        }
        locationSettingsDataSource.addListener(locationSettingsListener)
        // The id-0 entry is what an operatorId of 0 resolves to in updateSelectedNetwork. Each
        // call to start appends another one.
        operatorNetworks.add(OperatorNetwork(0, selectedNetworkName))
        updateSelectedNetwork()
    }

    /**
     * This method should be invoked when the Locate button is clicked.
     * Depending on availability of location and permissions, either do a single location update or request that.
     */
    fun onLocateClicked() {
        // If we check programmatically for the availability of location and it currently
        // exists we can trigger the location updates.
        if (permissionChecker.hasFineOrCoarseLocation()) {
            // With permission but location switched off, the current uiState is re-dispatched
            // instead of requesting a fix.
            if (locationState.enabled) {
                locationRepository.requestLocation()
            } else {
                dispatchEvent(CoverageMapState.UiState(uiState))
            }
        } else {
            locateRequested = true
            postEffect(CoverageMapEffect.RequestLocationPermission)
        }
    }

    fun updateSelectedNetwork() {
        val type = selectedNetworkTypeMapper.map(filterSettings)
        // Looks up the operator name by operatorId, and an id not in the list falls back to
        // selectedNetworkName. For example, id 5 with only the id-0 entry present yields the
        // all-operators string.
        val networkId = operatorNetworks.find { it.id == filterSettings.operatorId }?.name
            ?: let {
                selectedNetworkName
            }
        // Mutates the shared settings in place, then dispatches them so the view picks up the new
        // labels.
        filterSettings.apply {
            networkTypeLabel = type
            operatorName = networkId
        }
        uiState.filterSettings = filterSettings
        dispatchEvent(CoverageMapState.UpdateFilterSelected(filterSettings))
    }

    fun resolveLocationBannerState(): LocationBannerState {
        // Without permission the banner stays NoPermission. Both banner variants receive
        // locationState.enabled.
        return if (!permissionChecker.hasFineOrCoarseLocation()) {
            LocationBannerState.NoPermission
        } else {
            // True means background location is granted, which selects AllGranted. Otherwise the
            // result is BackgroundMissing.
            val backgroundPermissionRationale = permissionChecker.hasBackgroundLocation()
            val hasPermission = locationState.enabled
            if (backgroundPermissionRationale) {
                LocationBannerState.AllGranted(hasPermission)
            } else {
                LocationBannerState.BackgroundMissing(hasPermission)
            }
        }
    }
}
