/*
 * Drives CoverageMapViewModel against a local CoverageMapServer fed from a JSON resource, and
 * records every state and effect it emits. Each test points the map preferences at the server and
 * calls start. It then runs the view model's suspend tasks with runBlocking and reads the newest
 * state. Together the tests cover the city list and its filter, filtering networks and tiles by
 * operator and network type, resetting an operator the area lacks, and the locate button with and
 * without location permission.
 */
package coveragemap

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.Filter
import app.di2.inject
import app.maps.MapPreferences
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileProvider
import coveragemap.server.CoverageMapServer
import coveragemap.ui.CityListAdapter
import kotlinx.coroutines.runBlocking
import model.CityListFilter
import model.NetworkSearchRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import repository.CoverageApi
import uc.FilterTileProvider

@RunWith(RobolectricTestRunner::class)
class CoverageMapViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Fails at once with a NullPointerException if the resource is missing from the test
     * classpath.
     */
    private val server = CoverageMapServer(javaClass.getResourceAsStream("/coverage-map.json")!!)
    private val states = ArrayList<CoverageMapState>()
    private val effects = ArrayList<CoverageMapEffect>()
    private lateinit var viewModel: CoverageMapViewModel

    @Before
    fun setUp() {
        // commit writes synchronously, so the URL is in place before start injects the view model.
        MapPreferences.prefs().edit().putString(CoverageApi.PREF_URL, server.baseUrl).commit()
    }

    @After
    fun tearDown() = server.close()

    private fun start() {
        // Observers are attached before start so that nothing emitted during start is lost; the
        // lists grow in emission order, and tests read the last entry.
        viewModel = inject(CoverageMapViewModel::class.java)
        viewModel.state.observeForever { states.add(it) }
        viewModel.effects.observeForever { effects.add(it) }
        viewModel.start(app)
        // Runs what start posted to the main looper, so its first states are delivered.
        ShadowLooper.idleMainLooper()
    }

    private val berlinArea = NetworkSearchRequest(52.6, 13.6, 52.4, 13.2, 12f, emptyList(), emptyList())

    @Test
    fun citySearchLoadsTheCitiesAndSuggestsTheNearestMatchesFirst() {
        start()
        // The cities arrive in a new UpdateCitiesList state, in the order Berlin, Bern, Hamburg.
        runBlocking { LoadCitiesSuspend(viewModel)() }
        val cities = (states.last() as CoverageMapState.UpdateCitiesList).cityList
        assertEquals(listOf("Berlin", "Bern", "Hamburg"), cities.map { it.name })

        val adapter = CityListAdapter(app, CityListFilter(ArrayList()))
        adapter.addAll(cities)
        // From (46.9, 7.4), Bern is nearer than Berlin.
        adapter.userLocation = LatLng(46.9, 7.4)
        var done = false
        // The query "BER ", with upper case and a trailing space, still matches Bern and Berlin
        // and drops Hamburg, and the matches come out nearest first.
        adapter.filter.filter("BER ", Filter.FilterListener { done = true })
        // Filtering finishes asynchronously and its listener runs on the main looper, so the
        // looper is idled until the listener fires.
        while (!done) ShadowLooper.idleMainLooper()
        assertEquals(listOf("Bern", "Berlin"), (0 until adapter.count).map { adapter.getItem(it)!!.name })
    }

    @Test
    fun anUnreachableBackEndGivesNoCitiesInsteadOfFailing() {
        start()
        // Closing the server first makes the request fail; the load still emits a state, with an
        // empty list.
        server.close()
        runBlocking { LoadCitiesSuspend(viewModel)() }
        assertEquals(0, (states.last() as CoverageMapState.UpdateCitiesList).cityList.size)
    }

    @Test
    fun filterChangeRelabelsAndNarrowsTheNetworksAndTiles() {
        start()
        runBlocking { UpdateNetworksSuspend(viewModel, berlinArea)() }
        // The operator list starts with the "All operators" entry, followed by the operators found
        // in the area.
        assertEquals(listOf("All operators", "Northnet", "Rivermobile"), viewModel.operatorNetworks.map { it.name })

        viewModel.filterSettings.show2g3g = false
        viewModel.filterSettings.show4g = false
        // With only 5G and operator 1 selected, the label becomes "5G" and the operator name is
        // taken from the loaded list.
        viewModel.filterSettings.show5g = true
        viewModel.filterSettings.operatorId = 1
        viewModel.updateSelectedNetwork()
        val selected = (states.last() as CoverageMapState.UpdateFilterSelected).filterSettings
        assertEquals("5G", selected.networkTypeLabel)
        assertEquals("Northnet", selected.operatorName)

        // Reloading with the new filter drops the operator that has no networks matching it.
        runBlocking { UpdateNetworksSuspend(viewModel, berlinArea)() }
        assertEquals(listOf("All operators", "Northnet"), viewModel.operatorNetworks.map { it.name })
        val tiles = inject<FilterTileProvider>(FilterTileProvider::class.java)
        tiles.filterSettings = selected
        // Zoom 10 tiles: (550, 335) lies over central Berlin, (540, 329) over Hamburg.
        assertNotSame(TileProvider.NO_TILE, tiles.getTile(550, 335, 10))
        assertSame(TileProvider.NO_TILE, tiles.getTile(540, 329, 10))
    }

    @Test
    fun anAreaWithoutTheSelectedOperatorResetsTheFilterToAllOperators() {
        start()
        runBlocking { UpdateNetworksSuspend(viewModel, berlinArea)() }
        viewModel.filterSettings.operatorId = 2
        viewModel.updateSelectedNetwork()
        val hamburgArea = NetworkSearchRequest(53.7, 10.2, 53.4, 9.8, 12f, emptyList(), emptyList())
        // After Hamburg is loaded, the selection falls back to operator id 0, named "All
        // operators", and the list holds only that area's operator.
        runBlocking { UpdateNetworksSuspend(viewModel, hamburgArea)() }
        assertEquals(0, viewModel.filterSettings.operatorId)
        assertEquals("All operators", viewModel.filterSettings.operatorName)
        assertEquals(listOf("All operators", "Harbourtel"), viewModel.operatorNetworks.map { it.name })
    }

    @Test
    fun locateMeWithoutPermissionAsksForIt() {
        start()
        viewModel.onLocateClicked()
        // The effect is a single shared object, hence assertSame.
        assertSame(CoverageMapEffect.RequestLocationPermission, effects.last())
    }

    @Test
    fun locateMeWithPermissionMovesToTheFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Permission and an enabled GPS provider are in place before start, so the locate click
        // can ask for updates.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        start()
        viewModel.onLocateClicked()
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405 }
        // The fix is delivered through the LocationManager shadow, and idling the main looper lets
        // the view model publish a UiState that carries it.
        shadowOf(locationManager).simulateLocation(fix)
        ShadowLooper.idleMainLooper()
        val uiState = (states.last() as CoverageMapState.UiState).state
        assertEquals(52.52, uiState.location!!.latitude, 1e-9)
        assertEquals(LocationBannerState.BackgroundMissing(false), uiState.locationBannerState)
    }
}
