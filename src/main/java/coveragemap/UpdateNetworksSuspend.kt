package coveragemap

import app.util.AppUtils
import dispatch.CoroutineDispatchers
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
        val networkIds = AppUtils.withCoroutineContext(CoroutineDispatchers.io) {
            viewModel.networksRepository.fetchNetworks(networkSearchRequest)
        }
        // Drops the id-0 entry that start adds before the fetched networks are appended.
        viewModel.operatorNetworks.removeAll { it.id == 0 }
        val index = networkIds.find { it.id == viewModel.filterSettings.selectedNetworkId }
        // A selected id missing from the results resets to 0, and id 0 is never reset. This runs
        // before addAll, so the lookup falls back to selectedNetworkName.
        if (index == null && viewModel.filterSettings.selectedNetworkId != 0) {
            viewModel.filterSettings.selectedNetworkId = 0
            viewModel.updateSelectedNetwork()
        }
        viewModel.operatorNetworks.addAll(networkIds)
    }
}
