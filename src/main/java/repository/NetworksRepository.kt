package repository

import android.util.Log
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import model.NetworkSearchRequest
import org.json.JSONArray
import java.io.IOException

/** The operators with coverage in an area, from the back end. Blocking: call it off the main thread. */
class NetworksRepository(private val api: CoverageApi) {

    /** The operators with coverage in the request's area, or none while the back end can't be reached. */
    fun fetchNetworks(request: NetworkSearchRequest): List<OperatorNetwork> {
        val path = "/networks?top=${request.top}&right=${request.right}&bottom=${request.bottom}" +
            "&left=${request.left}&zoom=${request.zoom}&types=${request.networkTypes.joinToString(",")}" +
            "&operators=${request.operatorIds.joinToString(",")}"
        val json = try {
            JSONArray(String(api.get(path) ?: return emptyList()))
        } catch (e: IOException) {
            Log.w(TAG, "no networks", e)
            return emptyList()
        }
        return (0 until json.length()).map {
            val network = json.getJSONObject(it)
            OperatorNetwork(network.getInt("id"), network.getString("name"))
        }
    }

    companion object {
        private const val TAG = "NetworksRepository"
    }
}
