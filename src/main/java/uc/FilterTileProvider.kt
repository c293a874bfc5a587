package uc

import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import mapper.NetworkTypeRequestMapper
import model.FilterSettings
import repository.CoverageApi
import java.io.IOException

/**
 * Coverage tiles from the back end for the current filter: the network types shown and the
 * selected operator.
 */
class FilterTileProvider(private val api: CoverageApi, private val typeMapper: NetworkTypeRequestMapper) : TileProvider {

    @Volatile
    var filterSettings: FilterSettings? = null

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        val settings = filterSettings ?: return TileProvider.NO_TILE
        return try {
            val types = typeMapper.map(settings).joinToString(",")
            val png = api.get("/tiles/$zoom/$x/$y?types=$types&operator=${settings.operatorId}")
            if (png == null) TileProvider.NO_TILE else Tile(TILE_SIZE, TILE_SIZE, png)
        } catch (e: IOException) {
            // No tile now; the map asks again later.
            null
        }
    }

    companion object {
        private const val TILE_SIZE = 256
    }
}
