package coveragemap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.NetworkSearchRequest

/**
 * Handles the suspending process of updating the list of available networks
 * based on the provided request parameters.
 *
 */
class UpdateNetworksSuspend(
    private val viewModel: CoverageMapViewModel,
    private val request: NetworkSearchRequest
) {
    suspend operator fun invoke() {
        val networkSearchRequest = request.copy(
            networkTypes = viewModel.networkTypeRequestMapper.map(viewModel.filterSettings)
        )
        val networkIds = withContext(Dispatchers.IO) {
            viewModel.networksRepository.fetchNetworks(networkSearchRequest)
        }
        // Drops the networks of the previous area; the id-0 entry that start adds stays first.
        viewModel.operatorNetworks.removeAll { it.id != 0 }
        val index = networkIds.find { it.id == viewModel.filterSettings.operatorId }
        // A selected id missing from the results resets to 0, and id 0 is never reset. This runs
        // before addAll, so the lookup finds the id-0 entry.
        if (index == null && viewModel.filterSettings.operatorId != 0) {
            viewModel.filterSettings.operatorId = 0
            viewModel.updateSelectedNetwork()
        }
        viewModel.operatorNetworks.addAll(networkIds)
    }
}
