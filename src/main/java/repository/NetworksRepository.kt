package repository

import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import model.NetworkSearchRequest
import org.json.JSONArray

/** The operators with coverage in an area, from the back end. Blocking: call it off the main thread. */
class NetworksRepository(private val api: CoverageApi) {

    fun fetchNetworks(request: NetworkSearchRequest): List<OperatorNetwork> {
        val path = "/networks?top=${request.top}&right=${request.right}&bottom=${request.bottom}" +
            "&left=${request.left}&zoom=${request.zoom}&types=${request.networkTypes.joinToString(",")}" +
            "&operators=${request.operatorIds.joinToString(",")}"
        val json = JSONArray(String(api.get(path) ?: return emptyList()))
        return (0 until json.length()).map {
            val network = json.getJSONObject(it)
            OperatorNetwork(network.getInt("id"), network.getString("name"))
        }
    }
}
