package repository

/** The coverage map's settings: the zoom it opens at and its zoom limits. */
class MapConfigRepository {

    fun zoomConfig() = ZoomConfig(DEFAULT_ZOOM, MIN_ZOOM, MAX_ZOOM)

    data class ZoomConfig(val defaultZoom: Float, val minZoom: Float, val maxZoom: Float)

    companion object {
        private const val DEFAULT_ZOOM = 12f
        private const val MIN_ZOOM = 3f
        private const val MAX_ZOOM = 16f
    }
}
