package model

/**
 * The visible map area, its zoom and the network types and operators searched in it.
 */
data class NetworkSearchRequest(
    val top: Double,
    val right: Double,
    val bottom: Double,
    val left: Double,
    val zoom: Float,
    val networkTypes: List<String>,
    val operatorIds: List<Int>
)
