package coveragemap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles the suspending process to load the list of available cities.
 *
 */
class LoadCitiesSuspend(private val viewModel: CoverageMapViewModel) {
    suspend operator fun invoke() {
        // The fetch runs on the IO dispatcher, and the event is dispatched only after it returns.
        val cityList = withContext(Dispatchers.IO) { viewModel.cityRepository.fetchCities() }
        viewModel.dispatchEvent(CoverageMapState.UpdateCitiesList(cityList))
    }
}
