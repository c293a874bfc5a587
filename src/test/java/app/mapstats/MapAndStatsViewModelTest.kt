/*
 * Checks that speed-test rows saved in the database come out of MapAndStatsViewModel as header
 * stats and as map markers chosen by the filter stored in map preferences. save writes one row per
 * call, and markers stores a filter, asks the view model to reload, idles the main looper and
 * reads the newest marker event.
 */
package app.mapstats

import app.di2.inject
import app.maps.MapPreferences
import app.maps.MapPreferences.FilterType
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import network.HeaderStats
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MapAndStatsViewModelTest {

    /**
     * Every state the view model posts, in order, so tests can look at the first UI state and at
     * the newest markers.
     */
    private val events = ArrayList<MapEvent>()

    private fun save(download: Long, connectionType: Int, latitude: Double) {
        val result = SpeedTestResult()
        result.time = System.currentTimeMillis()
        result.downloadSpeed = download
        // Upload is a tenth of download, and longitude is the same for every row; only latitude
        // and connection type vary between calls.
        result.uploadSpeed = download / 10
        result.connectionType = connectionType
        result.latitude = latitude
        result.longitude = 13.4
        SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao().insert(result)
    }

    private fun markers(viewModel: MapAndStatsViewModel, filter: FilterType): List<Long> {
        // commit writes at once, so the filter is in place before loadSpeedTestResults reads it.
        MapPreferences.prefs().edit().putInt("pref_map_filter", filter.value).commit()
        viewModel.loadSpeedTestResults()
        ShadowLooper.idleMainLooper()
        // Sorted download speeds, so lists compare regardless of marker order; the cast fails if
        // the newest event isn't a marker update.
        return (events.last() as MapEvent.UpdateMarkers).speedTestResults.map { it.downloadSpeed }.sorted()
    }

    @Test
    fun savedResultsBecomeMarkersByTheSavedFilterUnderTheHeaderStats() {
        save(40, 0, 52.5)
        save(90, 1, 52.5)
        save(10, 1, 48.1)
        val viewModel = inject<MapAndStatsViewModel>(MapAndStatsViewModel::class.java)
        viewModel.state.observeForever { events.add(it) }

        viewModel.startLocationUpdates(RuntimeEnvironment.getApplication())
        // Idles until header stats arrive; this never ends if they are never posted.
        while (events.none { it is MapEvent.UpdateHeaderStats }) ShadowLooper.idleMainLooper()
        val stats = events.filterIsInstance<MapEvent.UpdateHeaderStats>().single().headerStates
        // firstTestTime is copied from the actual stats, so only the other three fields are
        // compared.
        assertEquals(HeaderStats(3, 1, 2, stats.firstTestTime), stats)
        assertEquals(FilterType.ALL, (events.first() as MapEvent.UiState).state.selectedFilter)

        assertEquals(listOf(10L, 40L, 90L), markers(viewModel, FilterType.ALL))
        // BEST leaves only the 90 row and WORST only the 10 row, out of the 10, 40 and 90 saved.
        assertEquals(listOf(90L), markers(viewModel, FilterType.BEST))
        assertEquals(listOf(10L), markers(viewModel, FilterType.WORST))
        // The last filter written by markers is the one the view model reads back.
        assertEquals(FilterType.WORST, viewModel.loadSelectedFilter())
    }
}
